/*
 * Stand-in for the legacy thaumcraft.api.research.ResearchPage (not the real class): one book
 * page. Each constructor sets type to its PageType: text, concealed text (research key first),
 * image with caption, aspects, smelting (recipe = the input, recipeOutput = its furnace result),
 * and arcane, crucible, infusion or normal crafting (recipe = the recipe array).
 */
package thaumcraft.api.research;

import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.FurnaceRecipes;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.ResourceLocation;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;

/**
 * Describes one book page whose type depends on the constructor chosen. Recipe pages keep the
 * whole array but take only the first recipe's output, which is null for an empty array, a null
 * first entry, or a non-ItemStack infusion output. No constructor sets COMPOUND_CRAFTING or
 * INFUSION_ENCHANTMENT.
 */
public class ResearchPage {

    public enum PageType {
        TEXT, TEXT_CONCEALED, IMAGE, CRUCIBLE_CRAFTING, ARCANE_CRAFTING, ASPECTS, NORMAL_CRAFTING,
        INFUSION_CRAFTING, COMPOUND_CRAFTING, INFUSION_ENCHANTMENT, SMELTING
    }

    public PageType type = PageType.TEXT;
    public String text;
    public String research;
    public ResourceLocation image;
    public AspectList aspects;
    public Object recipe;
    public ItemStack recipeOutput;

    public ResearchPage(String text) {
        this.text = text;
    }

    public ResearchPage(String research, String text) {
        this.type = PageType.TEXT_CONCEALED;
        this.research = research;
        this.text = text;
    }

    public ResearchPage(ResourceLocation image, String caption) {
        this.type = PageType.IMAGE;
        this.image = image;
        this.text = caption;
    }

    public ResearchPage(AspectList aspects) {
        this.type = PageType.ASPECTS;
        this.aspects = aspects;
    }

    public ResearchPage(ItemStack input) {
        this.type = PageType.SMELTING;
        this.recipe = input;
        this.recipeOutput = FurnaceRecipes.func_77602_a().func_151395_a(input);
    }

    public ResearchPage(IArcaneRecipe[] recipes) {
        this.type = PageType.ARCANE_CRAFTING;
        this.recipe = recipes;
        this.recipeOutput = recipes != null && recipes.length > 0 && recipes[0] != null ? recipes[0].getRecipeOutput() : null;
    }

    public ResearchPage(CrucibleRecipe[] recipes) {
        this.type = PageType.CRUCIBLE_CRAFTING;
        this.recipe = recipes;
        this.recipeOutput = recipes != null && recipes.length > 0 && recipes[0] != null ? recipes[0].getRecipeOutput() : null;
    }

    public ResearchPage(InfusionRecipe[] recipes) {
        this.type = PageType.INFUSION_CRAFTING;
        this.recipe = recipes;
        this.recipeOutput = recipes != null && recipes.length > 0 && recipes[0] != null
                && recipes[0].getRecipeOutput() instanceof ItemStack output ? output : null;
    }

    public ResearchPage(IRecipe[] recipes) {
        this.type = PageType.NORMAL_CRAFTING;
        this.recipe = recipes;
        this.recipeOutput = recipes != null && recipes.length > 0 && recipes[0] != null ? recipes[0].func_77571_b() : null;
    }
}
