/*
 * Stand-in for the legacy thaumcraft.api.IWarpingGear (not the real interface): worn gear that
 * adds warp.
 */
package thaumcraft.api;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public interface IWarpingGear {
    int getWarp(ItemStack stack, EntityPlayer player);
}
