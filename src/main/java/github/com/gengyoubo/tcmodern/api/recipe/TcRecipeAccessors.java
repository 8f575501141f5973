/*
 * Declares typed Java views of legacy Thaumcraft, Forge and Minecraft classes. @LegacyType binds
 * each interface to one legacy class, and each method to a legacy method, constructor or field
 * named with its exact JVM descriptor. Results come back as LegacyObject handles that callers can
 * pass into other views; for example, an AspectList from AspectListFactory.create can go through
 * Aspects.add and then into Registration.crucible. Static and instance members of one legacy class
 * are split into separate interfaces, so the same class appears under several names.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

/** Reflective MFCL views of legacy Thaumcraft, Forge and Minecraft types. */
public final class TcRecipeAccessors {
    private TcRecipeAccessors() {}

    /**
     * Registry and Registration both bind ThaumcraftApi; Registry only reads the global crafting
     * list, returned as one handle rather than a Java list.
     */
    @LegacyType("thaumcraft.api.ThaumcraftApi")
    public interface Registry
    {
        @LegacyMethod(name = "getCraftingRecipes", descriptor = "()Ljava/util/List;", isStatic = true)
        LegacyObject recipes();
    }

    @LegacyType("thaumcraft.api.ThaumcraftApi")
    public interface Registration
    {
        /**
         * Each descriptor selects the legacy overload by its full signature, including the
         * concrete recipe class it returns.
         */
        @LegacyMethod(name = "addArcaneCraftingRecipe", isStatic = true,
                descriptor = "(Ljava/lang/String;Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/AspectList;[Ljava/lang/Object;)Lthaumcraft/api/crafting/ShapedArcaneRecipe;")
        LegacyObject arcane(String research, LegacyObject result, LegacyObject aspects, Object[] pattern);

        @LegacyMethod(name = "addShapelessArcaneCraftingRecipe", isStatic = true,
                descriptor = "(Ljava/lang/String;Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/AspectList;[Ljava/lang/Object;)Lthaumcraft/api/crafting/ShapelessArcaneRecipe;")
        LegacyObject shapeless(String research, LegacyObject result, LegacyObject aspects, Object[] inputs);

        /**
         * The legacy catalyst parameter is Object, so the Java side passes a plain Object rather
         * than a LegacyObject.
         */
        @LegacyMethod(name = "addCrucibleRecipe", isStatic = true,
                descriptor = "(Ljava/lang/String;Lnet/minecraft/item/ItemStack;Ljava/lang/Object;Lthaumcraft/api/aspects/AspectList;)Lthaumcraft/api/crafting/CrucibleRecipe;")
        LegacyObject crucible(String research, LegacyObject result, Object catalyst, LegacyObject aspects);

        /**
         * Arguments map to descriptor positions in order: Object result, primitive int
         * instability, AspectList, the central ItemStack, then an ItemStack array of components.
         */
        @LegacyMethod(name = "addInfusionCraftingRecipe", isStatic = true,
                descriptor = "(Ljava/lang/String;Ljava/lang/Object;ILthaumcraft/api/aspects/AspectList;Lnet/minecraft/item/ItemStack;[Lnet/minecraft/item/ItemStack;)Lthaumcraft/api/crafting/InfusionRecipe;")
        LegacyObject infusion(String research, Object result, int instability, LegacyObject aspects,
                LegacyObject central, LegacyObject[] inputs);
    }

    /**
     * Calls the CrucibleRecipe constructor directly instead of going through a ThaumcraftApi add
     * method.
     */
    @LegacyType("thaumcraft.api.crafting.CrucibleRecipe")
    public interface CrucibleFactory
    {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;Lnet/minecraft/item/ItemStack;Ljava/lang/Object;Lthaumcraft/api/aspects/AspectList;)V")
        LegacyObject create(String research, LegacyObject result, Object catalyst, LegacyObject aspects);
    }

    /**
     * No-argument AspectList constructor; the new list is filled through Aspects.add.
     */
    @LegacyType("thaumcraft.api.aspects.AspectList")
    public interface AspectListFactory
    {
        @LegacyConstructor(descriptor = "()V")
        LegacyObject create();
    }

    @LegacyType("thaumcraft.api.research.ResearchCategories")
    public interface ResearchLookup
    {
        @LegacyMethod(name = "getResearch", isStatic = true, descriptor = "(Ljava/lang/String;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject find(String key);
    }

    /**
     * Returns the legacy ArrayList registered under an ore dictionary name, wrapped as a single
     * handle.
     */
    @LegacyType("net.minecraftforge.oredict.OreDictionary")
    public interface Ores
    {
        @LegacyMethod(name = "getOres", isStatic = true, descriptor = "(Ljava/lang/String;)Ljava/util/ArrayList;")
        LegacyObject stacks(String name);
    }

    /**
     * Interface-level view shared by arcane recipes, covering output, aspect cost and research
     * key.
     */
    @LegacyType("thaumcraft.api.crafting.IArcaneRecipe")
    public interface Arcane
    {
        @LegacyMethod(name = "getRecipeOutput", descriptor = "()Lnet/minecraft/item/ItemStack;")
        LegacyObject output();

        @LegacyMethod(name = "getAspects", descriptor = "()Lthaumcraft/api/aspects/AspectList;")
        LegacyObject aspects();

        @LegacyMethod(name = "getResearch", descriptor = "()Ljava/lang/String;")
        String research();
    }

    @LegacyType("thaumcraft.api.crafting.ShapedArcaneRecipe")
    public interface Shaped
    {
        /**
         * inputs calls getInput and yields one handle per array element, whereas rawInputs reads
         * the input field and yields the whole array as one handle.
         */
        @LegacyMethod(name = "getInput", descriptor = "()[Ljava/lang/Object;")
        LegacyObject[] inputs();

        @LegacyField(name = "input", descriptor = "[Ljava/lang/Object;")
        LegacyObject rawInputs();

        /**
         * Width and height are read straight from fields; no getter is bound for them.
         */
        @LegacyField(name = "width", descriptor = "I")
        int width();

        @LegacyField(name = "height", descriptor = "I")
        int height();

        /**
         * Takes a JVM boolean (Z) and returns a ShapedArcaneRecipe handle.
         */
        @LegacyMethod(name = "setMirrored", descriptor = "(Z)Lthaumcraft/api/crafting/ShapedArcaneRecipe;")
        LegacyObject mirrored(boolean mirrored);
    }

    @LegacyType("thaumcraft.api.crafting.ShapelessArcaneRecipe")
    public interface Shapeless
    {
        /**
         * Shapeless inputs come back as one legacy ArrayList handle, unlike the array the shaped
         * view returns.
         */
        @LegacyMethod(name = "getInput", descriptor = "()Ljava/util/ArrayList;")
        LegacyObject inputs();
    }

    /**
     * Catalyst, aspects and research are read from fields rather than getters; research maps to
     * the field named key.
     */
    @LegacyType("thaumcraft.api.crafting.CrucibleRecipe")
    public interface Crucible
    {
        @LegacyMethod(name = "getRecipeOutput", descriptor = "()Lnet/minecraft/item/ItemStack;")
        LegacyObject output();

        @LegacyField(name = "catalyst", descriptor = "Ljava/lang/Object;")
        LegacyObject catalyst();

        @LegacyField(name = "aspects", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        LegacyObject aspects();

        @LegacyField(name = "key", descriptor = "Ljava/lang/String;")
        String research();
    }

    @LegacyType("thaumcraft.api.crafting.InfusionRecipe")
    public interface Infusion
    {
        /**
         * Unlike the other recipe views, the output getter here is declared to return Object, so
         * the handle need not be an ItemStack.
         */
        @LegacyMethod(name = "getRecipeOutput", descriptor = "()Ljava/lang/Object;")
        LegacyObject output();

        @LegacyMethod(name = "getRecipeInput", descriptor = "()Lnet/minecraft/item/ItemStack;")
        LegacyObject central();

        @LegacyMethod(name = "getComponents", descriptor = "()[Lnet/minecraft/item/ItemStack;")
        LegacyObject[] components();

        @LegacyMethod(name = "getAspects", descriptor = "()Lthaumcraft/api/aspects/AspectList;")
        LegacyObject aspects();

        @LegacyMethod(name = "getResearch", descriptor = "()Ljava/lang/String;")
        String research();

        @LegacyMethod(name = "getInstability", descriptor = "()I")
        int instability();
    }

    /**
     * Reading view of AspectList: values lists the Aspect objects present, and amount takes one of
     * those handles.
     */
    @LegacyType("thaumcraft.api.aspects.AspectList")
    public interface Aspects
    {
        @LegacyMethod(name = "getAspects", descriptor = "()[Lthaumcraft/api/aspects/Aspect;")
        LegacyObject[] values();

        @LegacyMethod(name = "getAmount", descriptor = "(Lthaumcraft/api/aspects/Aspect;)I")
        int amount(LegacyObject aspect);

        @LegacyMethod(name = "add", descriptor = "(Lthaumcraft/api/aspects/Aspect;I)Lthaumcraft/api/aspects/AspectList;")
        LegacyObject add(LegacyObject aspect, int amount);
    }

    @LegacyType("thaumcraft.api.wands.WandCap")
    public interface Caps
    {
        /**
         * Caps and Rods read static LinkedHashMap registries as single handles; Cap and Rod view
         * the individual entries.
         */
        @LegacyField(name = "caps", descriptor = "Ljava/util/LinkedHashMap;", isStatic = true)
        LegacyObject all();
    }

    @LegacyType("thaumcraft.api.wands.WandRod")
    public interface Rods
    {
        @LegacyField(name = "rods", descriptor = "Ljava/util/LinkedHashMap;", isStatic = true)
        LegacyObject all();
    }

    /**
     * Cap and Rod expose the same four members, each bound to its own legacy class.
     */
    @LegacyType("thaumcraft.api.wands.WandCap")
    public interface Cap
    {
        @LegacyMethod(name = "getTag", descriptor = "()Ljava/lang/String;")
        String tag();

        @LegacyMethod(name = "getCraftCost", descriptor = "()I")
        int craftCost();

        @LegacyMethod(name = "getItem", descriptor = "()Lnet/minecraft/item/ItemStack;")
        LegacyObject item();

        @LegacyMethod(name = "getResearch", descriptor = "()Ljava/lang/String;")
        String research();
    }

    @LegacyType("thaumcraft.api.wands.WandRod")
    public interface Rod
    {
        @LegacyMethod(name = "getTag", descriptor = "()Ljava/lang/String;")
        String tag();

        @LegacyMethod(name = "getCraftCost", descriptor = "()I")
        int craftCost();

        @LegacyMethod(name = "getItem", descriptor = "()Lnet/minecraft/item/ItemStack;")
        LegacyObject item();

        @LegacyMethod(name = "getResearch", descriptor = "()Ljava/lang/String;")
        String research();
    }

    /**
     * Primals binds the static primal-aspect list; Aspect binds the instance getters of each
     * element.
     */
    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface Primals
    {
        @LegacyMethod(name = "getPrimalAspects", descriptor = "()Ljava/util/ArrayList;", isStatic = true)
        LegacyObject all();
    }

    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface Aspect
    {
        @LegacyMethod(name = "getTag", descriptor = "()Ljava/lang/String;")
        String tag();

        @LegacyMethod(name = "getColor", descriptor = "()I")
        int color();

        @LegacyMethod(name = "getImage", descriptor = "()Lnet/minecraft/util/ResourceLocation;")
        LegacyObject image();
    }

    /**
     * Both getters return plain Strings, so the ResourceLocation from Aspect.image needs no
     * further view.
     */
    @LegacyType("net.minecraft.util.ResourceLocation")
    public interface Resource
    {
        @LegacyMethod(name = "func_110624_b", descriptor = "()Ljava/lang/String;")
        String namespace();

        @LegacyMethod(name = "func_110623_a", descriptor = "()Ljava/lang/String;")
        String path();
    }

}
