/* Stand-in for JEI's IIngredientManager (not the real one): the ingredients JEI lists. */
package mezz.jei.api.runtime;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {

    /** Every item stack in JEI's ingredient list. */
    Collection<ItemStack> getAllItemStacks();
}
