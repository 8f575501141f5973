/*
 * Stand-in for the legacy thaumcraft.api.IVisDiscountGear (not the real interface): worn gear that
 * lowers vis costs, in percent.
 */
package thaumcraft.api;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.Aspect;

public interface IVisDiscountGear {
    int getVisDiscount(ItemStack stack, EntityPlayer player, Aspect aspect);
}
