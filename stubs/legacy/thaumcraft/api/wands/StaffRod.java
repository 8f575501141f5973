/*
 * Stand-in for the legacy thaumcraft.api.wands.StaffRod (not the real class): a staff rod. It is
 * a WandRod whose tag, and so its key in WandRod.rods, is the given tag plus "_staff".
 */
package thaumcraft.api.wands;

import net.minecraft.item.ItemStack;

public class StaffRod extends WandRod {

    public StaffRod(String tag, int capacity, ItemStack item, int craftCost) {
        super(tag + "_staff", capacity, item, craftCost);
    }
}
