/*
 * Stand-in for Minecraft's LivingEntity (not the real one): what each hand holds and the item in
 * use. Starting to use an item takes the stack in that hand, if any and if nothing is in use.
 * Stand-in entities do not move: each stands at the origin.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity() {}

    /** The block the entity stands in. */
    public BlockPos m_20183_() {
        return BlockPos.f_121853_;
    }

    /** The stack in that hand, EMPTY when it holds nothing. */
    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.f_41583_);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** Whether an item is in use. */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** The hand of the item in use (or of the last one). */
    public InteractionHand m_7655_() {
        return usedHand;
    }

    /** The item in use, EMPTY when none. */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** Starts using the stack in that hand. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            useItem = stack;
            usedHand = hand;
        }
    }

    /** Stops using the item, without telling the item. */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
    }
}
