/*
 * Stand-in for a player's inventory in Minecraft (not the real one; this project never names its
 * type): the main slots (36 here, each EMPTY or a stack) and the selected one. It holds state only;
 * the stand-in's hands are kept apart (LivingEntity), so the selected slot is not the main hand.
 */
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** The main slots, in order; the list has a fixed size. */
    public final List<ItemStack> f_35974_ = Arrays.asList(new ItemStack[36]);
    /** The index of the selected slot. */
    public int f_35977_;

    /** Stand-in only (made by Player): an empty inventory. */
    Inventory() {
        m_6211_();
    }

    /** Empties every slot. */
    public void m_6211_() {
        f_35974_.replaceAll(stack -> ItemStack.f_41583_);
    }

    /** Puts the stack (null: EMPTY) into the slot. */
    public void m_6836_(int slot, ItemStack stack) {
        f_35974_.set(slot, stack == null ? ItemStack.f_41583_ : stack);
    }
}
