/*
 * Stand-in for the legacy thaumcraft.api.aspects.IEssentiaContainerItem (not the real interface):
 * an item whose stacks hold essentia.
 */
package thaumcraft.api.aspects;

import net.minecraft.item.ItemStack;

public interface IEssentiaContainerItem {
    AspectList getAspects(ItemStack stack);
}
