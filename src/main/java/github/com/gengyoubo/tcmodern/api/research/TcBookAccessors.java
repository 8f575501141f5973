/*
 * Declares typed accessor interfaces that MFCL binds to legacy research-book, crafting, networking
 * and translation classes. Each interface names its target class in @LegacyType, and each member
 * names a field, method or constructor there together with its JVM descriptor. Values of legacy
 * types cross over as LegacyObject, so one accessor's result usually feeds another: a constructor
 * factory yields an item or page, builder calls refine it, and registry or network accessors take
 * it in. Several interfaces target one class because their members differ by role or by being
 * static. Each descriptor must match its target member exactly, parameter order included.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

/**
 * MFCL accessors for research-book types.
 */
public final class TcBookAccessors {
    /**
     * JVM reference descriptor of the research item class, in the same "L...;" form that the
     * annotation descriptors below use for that type.
     */
    private static final String ITEM = "Lthaumcraft/api/research/ResearchItem;";

    /**
     * Private so the class serves only as a holder for the nested interfaces and is never
     * instantiated.
     */
    private TcBookAccessors() {
    }

    /**
     * Both members are static, so they need no receiver; find returns whatever the String-keyed
     * lookup yields, typed as the category-list class in its descriptor.
     */
    @LegacyType("thaumcraft.api.research.ResearchCategories")
    public interface CategoryRegistry {
        /**
         * Icon and background are passed as LegacyObject, but the descriptor requires both to be
         * ResourceLocation instances on the legacy side.
         */
        @LegacyMethod(name = "registerCategory", descriptor = "(Ljava/lang/String;Lnet/minecraft/util/ResourceLocation;Lnet/minecraft/util/ResourceLocation;)V", isStatic = true)
        void register(String category, LegacyObject icon, LegacyObject background);

        @LegacyMethod(name = "getResearchList", descriptor = "(Ljava/lang/String;)Lthaumcraft/api/research/ResearchCategoryList;", isStatic = true)
        LegacyObject find(String category);
    }

    /**
     * Getters read the category's icon, background and research map, while the four void members
     * take an int and are declared in the writing shape for the display-bound fields.
     */
    @LegacyType("thaumcraft.api.research.ResearchCategoryList")
    public interface CategoryList {
        @LegacyField(name = "icon", descriptor = "Lnet/minecraft/util/ResourceLocation;")
        LegacyObject icon();

        @LegacyField(name = "background", descriptor = "Lnet/minecraft/util/ResourceLocation;")
        LegacyObject background();

        @LegacyField(name = "research", descriptor = "Ljava/util/Map;")
        LegacyObject research();

        /**
         * The min and max column and row writers are separate calls, so a caller who changes the
         * bounds must set all four that matter.
         */
        @LegacyField(name = "minDisplayColumn", descriptor = "I")
        void minColumn(int value);

        @LegacyField(name = "minDisplayRow", descriptor = "I")
        void minRow(int value);

        @LegacyField(name = "maxDisplayColumn", descriptor = "I")
        void maxColumn(int value);

        @LegacyField(name = "maxDisplayRow", descriptor = "I")
        void maxRow(int value);
    }

    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface Research {
        @LegacyField(name = "key", descriptor = "Ljava/lang/String;")
        String key();

        @LegacyField(name = "category", descriptor = "Ljava/lang/String;")
        String category();

        @LegacyField(name = "tags", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        LegacyObject tags();

        /**
         * Parents, hidden parents and siblings come back as String arrays, matching the
         * "[Ljava/lang/String;" descriptors.
         */
        @LegacyField(name = "parents", descriptor = "[Ljava/lang/String;")
        String[] parents();

        @LegacyField(name = "parentsHidden", descriptor = "[Ljava/lang/String;")
        String[] parentsHidden();

        @LegacyField(name = "siblings", descriptor = "[Ljava/lang/String;")
        String[] siblings();

        @LegacyField(name = "displayColumn", descriptor = "I")
        int column();

        @LegacyField(name = "displayRow", descriptor = "I")
        int row();

        @LegacyField(name = "icon_item", descriptor = "Lnet/minecraft/item/ItemStack;")
        LegacyObject iconItem();

        @LegacyField(name = "icon_resource", descriptor = "Lnet/minecraft/util/ResourceLocation;")
        LegacyObject iconResource();

        @LegacyMethod(name = "getComplexity", descriptor = "()I")
        int complexity();

        @LegacyMethod(name = "isSpecial", descriptor = "()Z")
        boolean special();

        @LegacyMethod(name = "isSecondary", descriptor = "()Z")
        boolean secondary();

        @LegacyMethod(name = "isRound", descriptor = "()Z")
        boolean round();

        @LegacyMethod(name = "isStub", descriptor = "()Z")
        boolean stub();

        @LegacyMethod(name = "isVirtual", descriptor = "()Z")
        boolean virtual();

        @LegacyMethod(name = "isConcealed", descriptor = "()Z")
        boolean concealed();

        @LegacyMethod(name = "isHidden", descriptor = "()Z")
        boolean hidden();

        @LegacyMethod(name = "isLost", descriptor = "()Z")
        boolean lost();

        @LegacyMethod(name = "isAutoUnlock", descriptor = "()Z")
        boolean autoUnlock();

        /**
         * Item and aspect triggers are returned as LegacyObject arrays because their element
         * types, ItemStack and Aspect, are legacy classes.
         */
        @LegacyMethod(name = "getItemTriggers", descriptor = "()[Lnet/minecraft/item/ItemStack;")
        LegacyObject[] itemTriggers();

        @LegacyMethod(name = "getEntityTriggers", descriptor = "()[Ljava/lang/String;")
        String[] entityTriggers();

        @LegacyMethod(name = "getAspectTriggers", descriptor = "()[Lthaumcraft/api/aspects/Aspect;")
        LegacyObject[] aspectTriggers();

        @LegacyMethod(name = "getPages", descriptor = "()[Lthaumcraft/api/research/ResearchPage;")
        LegacyObject[] pages();
    }

    /**
     * Mutates a research item through its setters; per each descriptor, every call returns a
     * research item reference as a raw LegacyObject rather than a ResearchBuilder.
     */
    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface ResearchBuilder {
        @LegacyMethod(name = "setSpecial", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject special();
        @LegacyMethod(name = "setSecondary", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject secondary();
        @LegacyMethod(name = "setRound", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject round();
        @LegacyMethod(name = "setStub", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject stub();
        @LegacyMethod(name = "setVirtual", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject virtual();
        @LegacyMethod(name = "setConcealed", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject concealed();
        @LegacyMethod(name = "setHidden", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject hidden();
        @LegacyMethod(name = "setLost", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject lost();
        @LegacyMethod(name = "setAutoUnlock", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject autoUnlock();
        /**
         * Array arguments are handed straight to the setter, so element order and contents are
         * whatever the caller builds.
         */
        @LegacyMethod(name = "setParents", descriptor = "([Ljava/lang/String;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject parents(String[] parents);
        @LegacyMethod(name = "setParentsHidden", descriptor = "([Ljava/lang/String;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject parentsHidden(String[] parents);
        @LegacyMethod(name = "setSiblings", descriptor = "([Ljava/lang/String;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject siblings(String[] siblings);
        @LegacyMethod(name = "setPages", descriptor = "([Lthaumcraft/api/research/ResearchPage;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject pages(LegacyObject[] pages);
        @LegacyMethod(name = "setItemTriggers", descriptor = "([Lnet/minecraft/item/ItemStack;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject itemTriggers(LegacyObject[] triggers);
        @LegacyMethod(name = "setEntityTriggers", descriptor = "([Ljava/lang/String;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject entityTriggers(String[] triggers);
        @LegacyMethod(name = "setAspectTriggers", descriptor = "([Lthaumcraft/api/aspects/Aspect;)Lthaumcraft/api/research/ResearchItem;")
        LegacyObject aspectTriggers(LegacyObject[] aspects);
        /**
         * registerResearchItem takes no arguments, so any flags, parents, pages and triggers meant
         * to apply must be set through the calls above before this one.
         */
        @LegacyMethod(name = "registerResearchItem", descriptor = "()Lthaumcraft/api/research/ResearchItem;")
        LegacyObject register();
    }

    /**
     * Both members target the same field name and descriptor, so a value written through set is
     * the one later read through get.
     */
    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface ResearchNoteAspects {
        /**
         * The field name carries the mfcl$ prefix and holds an AspectList, as the descriptor
         * states.
         */
        @LegacyField(name = "mfcl$noteAspects", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        void set(LegacyObject aspects);

        @LegacyField(name = "mfcl$noteAspects", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        LegacyObject get();
    }

    /**
     * The Java parameter order mirrors the descriptor exactly: key and category as String, tags as
     * AspectList, then column, row and complexity as three ints, then an ItemStack icon.
     */
    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface ResearchFactory {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;Ljava/lang/String;Lthaumcraft/api/aspects/AspectList;IIILnet/minecraft/item/ItemStack;)V")
        LegacyObject withItem(String key, String category, LegacyObject tags, int column,
                int row, int complexity, LegacyObject icon);
    }

    /**
     * Has the same Java signature as ResearchFactory; only the last descriptor slot, a
     * ResourceLocation instead of an ItemStack, selects this constructor overload.
     */
    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface ResearchTextureFactory {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;Ljava/lang/String;Lthaumcraft/api/aspects/AspectList;IIILnet/minecraft/util/ResourceLocation;)V")
        LegacyObject withTexture(String key, String category, LegacyObject tags, int column,
                int row, int complexity, LegacyObject icon);
    }

    /**
     * Selects the two-String constructor, taking only a key and a category with no tags, position,
     * complexity or icon.
     */
    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface VirtualFactory {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;Ljava/lang/String;)V")
        LegacyObject create(String key, String category);
    }

    /**
     * Reads the stored fields of a research page, including its PageType constant, text, linked
     * research key, image, aspects, recipe and recipe output.
     */
    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface Page {
        @LegacyField(name = "type", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;")
        LegacyObject type();

        @LegacyField(name = "text", descriptor = "Ljava/lang/String;")
        String text();

        @LegacyField(name = "research", descriptor = "Ljava/lang/String;")
        String research();

        @LegacyField(name = "image", descriptor = "Lnet/minecraft/util/ResourceLocation;")
        LegacyObject image();

        @LegacyField(name = "aspects", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        LegacyObject aspects();

        /**
         * The recipe field is declared as Object, so its runtime class depends on the page type
         * and the caller must check it before binding another accessor.
         */
        @LegacyField(name = "recipe", descriptor = "Ljava/lang/Object;")
        LegacyObject recipe();

        @LegacyField(name = "recipeOutput", descriptor = "Lnet/minecraft/item/ItemStack;")
        LegacyObject output();
    }

    /**
     * Each member reads a static enum constant of PageType, which can be compared against the
     * value Page.type() returns.
     */
    @LegacyType("thaumcraft.api.research.ResearchPage$PageType")
    public interface PageTypes {
        @LegacyField(name = "TEXT", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject text();

        @LegacyField(name = "TEXT_CONCEALED", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject concealed();

        @LegacyField(name = "IMAGE", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject image();

        @LegacyField(name = "CRUCIBLE_CRAFTING", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject crucible();

        @LegacyField(name = "ARCANE_CRAFTING", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject arcane();

        @LegacyField(name = "ASPECTS", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject aspects();

        @LegacyField(name = "NORMAL_CRAFTING", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject crafting();

        @LegacyField(name = "INFUSION_CRAFTING", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject infusion();

        @LegacyField(name = "COMPOUND_CRAFTING", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject compound();

        @LegacyField(name = "INFUSION_ENCHANTMENT", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject enchantment();

        @LegacyField(name = "SMELTING", descriptor = "Lthaumcraft/api/research/ResearchPage$PageType;", isStatic = true)
        LegacyObject smelting();
    }

    /**
     * Each page interface below binds one ResearchPage constructor; they are split because several
     * share the Java shape of one LegacyObject argument returning LegacyObject, and only the
     * descriptor tells them apart.
     */
    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface TextPages {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;)V")
        LegacyObject text(String text);
    }

    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface ConcealedPages {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;Ljava/lang/String;)V")
        LegacyObject concealed(String research, String text);
    }

    /**
     * Argument order here is the image first, then the text, matching the descriptor.
     */
    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface ImagePages {
        @LegacyConstructor(descriptor = "(Lnet/minecraft/util/ResourceLocation;Ljava/lang/String;)V")
        LegacyObject image(LegacyObject image, String text);
    }

    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface AspectPages {
        @LegacyConstructor(descriptor = "(Lthaumcraft/api/aspects/AspectList;)V")
        LegacyObject aspects(LegacyObject aspects);
    }

    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface SmeltingPages {
        @LegacyConstructor(descriptor = "(Lnet/minecraft/item/ItemStack;)V")
        LegacyObject smelting(LegacyObject result);
    }

    /**
     * The recipes argument is a single LegacyObject, yet the descriptor expects an array of
     * IArcaneRecipe, so the caller must supply a legacy array of that element type; the crucible,
     * infusion and crafting pages follow the same rule with their own element types.
     */
    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface ArcanePages {
        @LegacyConstructor(descriptor = "([Lthaumcraft/api/crafting/IArcaneRecipe;)V")
        LegacyObject arcane(LegacyObject recipes);
    }

    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface CruciblePages {
        @LegacyConstructor(descriptor = "([Lthaumcraft/api/crafting/CrucibleRecipe;)V")
        LegacyObject crucible(LegacyObject recipes);
    }

    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface InfusionPages {
        @LegacyConstructor(descriptor = "([Lthaumcraft/api/crafting/InfusionRecipe;)V")
        LegacyObject infusion(LegacyObject recipes);
    }

    @LegacyType("thaumcraft.api.research.ResearchPage")
    public interface CraftingPages {
        @LegacyConstructor(descriptor = "([Lnet/minecraft/item/crafting/IRecipe;)V")
        LegacyObject crafting(LegacyObject recipes);
    }

    /**
     * Both members are static on ThaumcraftApi; set takes a research key and an int amount.
     */
    @LegacyType("thaumcraft.api.ThaumcraftApi")
    public interface Warp {
        @LegacyMethod(name = "addWarpToResearch", descriptor = "(Ljava/lang/String;I)V", isStatic = true)
        void set(String research, int amount);

        /**
         * The descriptor takes a plain Object, so any key type may be passed through without
         * wrapping.
         */
        @LegacyMethod(name = "getWarp", descriptor = "(Ljava/lang/Object;)I", isStatic = true)
        int get(Object key);
    }

    /**
     * Reads a static int config field, so the value reflects whatever the legacy config holds at
     * call time.
     */
    @LegacyType("thaumcraft.common.config.Config")
    public interface Options {
        @LegacyField(name = "researchDifficulty", descriptor = "I", isStatic = true)
        int difficulty();
    }

    /**
     * Static calls on the research manager, keyed by player name Strings except save and note,
     * which take player and world objects.
     */
    @LegacyType("thaumcraft.common.lib.research.ResearchManager")
    public interface Progress {
        /**
         * Returns the player's research list as a raw LegacyObject wrapping an ArrayList, per the
         * descriptor's return type.
         */
        @LegacyMethod(name = "getResearchForPlayerSafe", descriptor = "(Ljava/lang/String;)Ljava/util/ArrayList;", isStatic = true)
        LegacyObject completed(String player);

        @LegacyMethod(name = "scheduleSave", descriptor = "(Lnet/minecraft/entity/player/EntityPlayer;)V", isStatic = true)
        void save(LegacyObject player);

        @LegacyMethod(name = "doesPlayerHaveRequisites", descriptor = "(Ljava/lang/String;Ljava/lang/String;)Z", isStatic = true)
        boolean requisites(String player, String key);

        /**
         * Takes the world, the player and a research key in that order and returns an ItemStack as
         * LegacyObject.
         */
        @LegacyMethod(name = "createResearchNoteForPlayer", descriptor = "(Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)Lnet/minecraft/item/ItemStack;", isStatic = true)
        LegacyObject note(LegacyObject world, LegacyObject player, String key);
    }

    /**
     * Reads a static HashMap field on a client GUI class, so it is only meaningful where that
     * class is loaded.
     */
    @LegacyType("thaumcraft.client.gui.GuiResearchBrowser")
    public interface BrowserProgress {
        @LegacyField(name = "completedResearch", descriptor = "Ljava/util/HashMap;", isStatic = true)
        LegacyObject completed();
    }

    /**
     * Both members are void writers for static ArrayList fields, replacing the list reference held
     * in each.
     */
    @LegacyType("thaumcraft.common.lib.research.ResearchManager")
    public interface Caches {
        @LegacyField(name = "allHiddenResearch", descriptor = "Ljava/util/ArrayList;", isStatic = true)
        void hidden(LegacyObject entries);

        @LegacyField(name = "allValidResearch", descriptor = "Ljava/util/ArrayList;", isStatic = true)
        void valid(LegacyObject entries);
    }

    /**
     * Building the sync packet is step one: pass the result to Channel.sendTo together with the
     * player, using the channel read from Network.channel().
     */
    @LegacyType("thaumcraft.common.lib.network.playerdata.PacketSyncResearch")
    public interface SyncPacket {
        @LegacyConstructor(descriptor = "(Lnet/minecraft/entity/player/EntityPlayer;)V")
        LegacyObject create(LegacyObject player);
    }

    /**
     * Reads the static SimpleNetworkWrapper instance; the result is then used through the Channel
     * interface, since sendTo is an instance method.
     */
    @LegacyType("thaumcraft.common.lib.network.PacketHandler")
    public interface Network {
        @LegacyField(name = "INSTANCE", descriptor = "Lcpw/mods/fml/common/network/simpleimpl/SimpleNetworkWrapper;", isStatic = true)
        LegacyObject channel();
    }

    @LegacyType("cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper")
    public interface Channel {
        /**
         * The descriptor requires the player argument to be an EntityPlayerMP, narrower than the
         * EntityPlayer that SyncPacket.create accepts.
         */
        @LegacyMethod(name = "sendTo", descriptor = "(Lcpw/mods/fml/common/network/simpleimpl/IMessage;Lnet/minecraft/entity/player/EntityPlayerMP;)V")
        void sendTo(LegacyObject packet, LegacyObject player);
    }

    /**
     * Binds translate and has to the static methods named in the annotations, which take a String
     * key and return a String and a boolean respectively.
     */
    @LegacyType("net.minecraft.util.StatCollector")
    public interface Translations {
        @LegacyMethod(name = "func_74838_a", descriptor = "(Ljava/lang/String;)Ljava/lang/String;", isStatic = true)
        String translate(String key);

        @LegacyMethod(name = "func_94522_b", descriptor = "(Ljava/lang/String;)Z", isStatic = true)
        boolean has(String key);
    }

    /**
     * Static lookup of the crafting manager; its result is then used through CraftingList, because
     * recipes is an instance method on the same class.
     */
    @LegacyType("net.minecraft.item.crafting.CraftingManager")
    public interface CraftingRegistry {
        @LegacyMethod(name = "func_77594_a", descriptor = "()Lnet/minecraft/item/crafting/CraftingManager;", isStatic = true)
        LegacyObject instance();
    }

    @LegacyType("net.minecraft.item.crafting.CraftingManager")
    public interface CraftingList {
        @LegacyMethod(name = "func_77592_b", descriptor = "()Ljava/util/List;")
        LegacyObject recipes();
    }

    /**
     * Calls the named zero-argument method on any IRecipe and returns the resulting ItemStack as
     * LegacyObject.
     */
    @LegacyType("net.minecraft.item.crafting.IRecipe")
    public interface Recipe {
        @LegacyMethod(name = "func_77571_b", descriptor = "()Lnet/minecraft/item/ItemStack;")
        LegacyObject output();
    }

    /**
     * Reads the width, height and input fields named in the annotations; inputs come back as an
     * ItemStack array.
     */
    @LegacyType("net.minecraft.item.crafting.ShapedRecipes")
    public interface ShapedVanilla {
        @LegacyField(name = "field_77576_b", descriptor = "I")
        int width();

        @LegacyField(name = "field_77577_c", descriptor = "I")
        int height();

        @LegacyField(name = "field_77574_d", descriptor = "[Lnet/minecraft/item/ItemStack;")
        LegacyObject[] inputs();
    }

    /**
     * The shapeless inputs are a java.util.List, returned whole as one LegacyObject rather than as
     * an array.
     */
    @LegacyType("net.minecraft.item.crafting.ShapelessRecipes")
    public interface ShapelessVanilla {
        @LegacyField(name = "field_77579_b", descriptor = "Ljava/util/List;")
        LegacyObject inputs();
    }

    /**
     * Unlike the vanilla shaped form, inputs here are declared as an Object array, so each
     * element's runtime type has to be checked.
     */
    @LegacyType("net.minecraftforge.oredict.ShapedOreRecipe")
    public interface ShapedOre {
        @LegacyField(name = "width", descriptor = "I")
        int width();

        @LegacyField(name = "height", descriptor = "I")
        int height();

        @LegacyField(name = "input", descriptor = "[Ljava/lang/Object;")
        LegacyObject[] inputs();
    }

    /**
     * The input field is an ArrayList, returned whole as one LegacyObject.
     */
    @LegacyType("net.minecraftforge.oredict.ShapelessOreRecipe")
    public interface ShapelessOre {
        @LegacyField(name = "input", descriptor = "Ljava/util/ArrayList;")
        LegacyObject inputs();
    }

    /**
     * Static lookup of the furnace recipe holder, whose result is used through FurnaceResults for
     * the instance call.
     */
    @LegacyType("net.minecraft.item.crafting.FurnaceRecipes")
    public interface Furnace {
        @LegacyMethod(name = "func_77602_a", descriptor = "()Lnet/minecraft/item/crafting/FurnaceRecipes;", isStatic = true)
        LegacyObject instance();
    }

    /**
     * Passes an ItemStack input and returns the ItemStack produced by the named method, both as
     * LegacyObject.
     */
    @LegacyType("net.minecraft.item.crafting.FurnaceRecipes")
    public interface FurnaceResults {
        @LegacyMethod(name = "func_151395_a", descriptor = "(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/item/ItemStack;")
        LegacyObject result(LegacyObject input);
    }
}
