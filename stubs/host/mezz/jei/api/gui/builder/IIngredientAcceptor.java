/* Stand-in for JEI's IIngredientAcceptor (not the real one): takes the ingredients of a slot. */
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {

    THIS addItemStack(ItemStack stack);

    /** Alternatives, shown in turn. */
    THIS addItemStacks(List<ItemStack> stacks);

    <I> THIS addIngredient(IIngredientType<I> type, I ingredient);

    /** An amount (in millibuckets) of the fluid. */
    THIS addFluidStack(Fluid fluid, long amount);
}
