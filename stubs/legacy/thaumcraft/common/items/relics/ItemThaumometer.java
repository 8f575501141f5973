/*
 * Stand-in for the legacy thaumcraft.common.items.relics.ItemThaumometer (not the real class).
 * Without a world to look into, doScan scans the item the player holds in slot 0 (when that is not
 * the thaumometer itself) and gives null otherwise.
 */
package thaumcraft.common.items.relics;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import thaumcraft.api.research.ScanResult;

public class ItemThaumometer extends Item {

    public ScanResult doScan(ItemStack stack, World world, EntityPlayer player, int count) {
        ItemStack held = player == null ? null : player.getHeldItem();
        if (held == null || held == stack || held.func_77973_b() == this) return null;
        return new ScanResult((byte) 1, Item.func_150891_b(held.func_77973_b()), held.func_77960_j(), null, "");
    }
}
