/*
 * Stand-in for the legacy net.minecraft.entity.EntityLivingBase (not the real class): a living
 * entity with five equipment slots, 0 the held item and 1..4 the armor; func_70062_b sets one.
 */
package net.minecraft.entity;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityLivingBase extends Entity {
    private final ItemStack[] equipment = new ItemStack[5];

    public EntityLivingBase(World world) {
        super(world);
    }

    public void func_70062_b(int slot, ItemStack stack) {
        equipment[slot] = stack;
    }

    public ItemStack getEquipmentInSlot(int slot) {
        return equipment[slot];
    }

    public ItemStack getHeldItem() {
        return equipment[0];
    }
}
