/* Stand-in for JEI's ISubtypeRegistration (not the real one): tells JEI how the stacks of an item differ. */
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ISubtypeRegistration {

    /** One interpreter per item; a second one for the same item is refused. */
    void registerSubtypeInterpreter(Item item, IIngredientSubtypeInterpreter<ItemStack> interpreter);
}
