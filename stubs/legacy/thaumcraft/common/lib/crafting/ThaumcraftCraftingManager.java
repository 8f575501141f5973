/*
 * Stand-in for the legacy thaumcraft.common.lib.crafting.ThaumcraftCraftingManager (not the real
 * class): aspects of stacks. getObjectTags reads ThaumcraftApi.registerObjectTag, exact item and
 * metadata first, then the item with the wildcard metadata; it gives a copy, or null when nothing
 * is registered. getBonusTags adds nothing.
 */
package thaumcraft.common.lib.crafting;

import java.util.List;
import net.minecraft.item.ItemStack;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.AspectList;

public class ThaumcraftCraftingManager {

    public static AspectList getObjectTags(ItemStack stack) {
        if (stack == null) return null;
        AspectList tags = ThaumcraftApi.objectTags.get(ThaumcraftApi.stackKey(stack));
        if (tags == null) tags = ThaumcraftApi.objectTags.get(List.of(stack.func_77973_b(), ItemStack.WILDCARD));
        return tags == null ? null : tags.copy();
    }

    public static AspectList getBonusTags(ItemStack stack, AspectList tags) {
        return tags;
    }
}
