/*
 * Stand-in for the legacy thaumcraft.api.crafting.ShapedArcaneRecipe (not the real class): a
 * shaped arcane recipe built from String rows, then Character keys each followed by an ItemStack,
 * an Item, an ore name (kept as the live ore list) or a list. input is the live row-major cell
 * array that getInput returns.
 */
package thaumcraft.api.crafting;

import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.ShapedOreRecipe;
import thaumcraft.api.aspects.AspectList;

public class ShapedArcaneRecipe implements IArcaneRecipe {
    public ItemStack output;
    public Object[] input;
    public AspectList aspects;
    public String research;
    public int width;
    public int height;
    private boolean mirrored = true;

    public ShapedArcaneRecipe(String research, ItemStack result, AspectList aspects, Object... recipe) {
        this.research = research;
        this.output = result == null ? null : result.func_77946_l();
        this.aspects = aspects;
        int[] size = new int[2];
        this.input = ShapedOreRecipe.layout(recipe, size);
        this.width = size[0];
        this.height = size[1];
    }

    public Object[] getInput() {
        return input;
    }

    public ShapedArcaneRecipe setMirrored(boolean value) {
        mirrored = value;
        return this;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    @Override
    public ItemStack getRecipeOutput() {
        return output;
    }

    @Override
    public AspectList getAspects() {
        return aspects;
    }

    @Override
    public String getResearch() {
        return research;
    }
}
