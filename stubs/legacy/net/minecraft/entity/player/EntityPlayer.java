/*
 * Stand-in for the legacy net.minecraft.entity.player.EntityPlayer (not the real class): a named
 * player (func_70005_c_) whose armor is read by func_82169_q(0..3) from equipment slots 1..4, and
 * whose inventory is a plain list of stacks.
 */
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    private final String name;
    public final List<ItemStack> inventory = new ArrayList<>();

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
    }

    public String func_70005_c_() {
        return name;
    }

    public ItemStack func_82169_q(int armorSlot) {
        return getEquipmentInSlot(armorSlot + 1);
    }

    public boolean addItemStackToInventory(ItemStack stack) {
        return stack != null && inventory.add(stack);
    }
}
