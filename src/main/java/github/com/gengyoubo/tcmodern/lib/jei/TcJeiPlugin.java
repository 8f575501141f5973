/*
 * Bridges a legacy Thaumcraft runtime, reached through TcModernApi.runtime(), into JEI. Each JEI
 * registration hook asks for that runtime and does nothing, or registers empty data, when it is
 * absent. The hooks use JeiRecipeConverter to turn LegacyStack values into ItemStacks. Legacy
 * recipes and item aspects are gathered from snapshots and sorted into recipe categories. The
 * wand, catalyst and in-fluid displays are built from fixed legacy keys, and each is skipped when
 * its key does not map. The subtype interpreters registered for Thaumcraft items reduce each stack
 * to a string built from its legacy metadata and tag, so JEI can tell the variants apart.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.aspect.TcItemAspects;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeSnapshot;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.api.wand.TcWandPartRegistrar;
import github.com.gengyoubo.tcmodern.api.wand.TcWandParts;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 将 MFCL 内部表示转换为 JEI recipe types。
 */
@JeiPlugin
public final class TcJeiPlugin implements IModPlugin {

    /**
     * The three recipe types share the tc4modern namespace with the plugin uid and all hold
     * JeiTcRecipe. registerRecipes fills them from the legacy recipe kinds, and registerCategories
     * gives each one a TcRecipeCategory.
     */
    public static final RecipeType<JeiTcRecipe> ARCANE =
            RecipeType.create("tc4modern", "arcane", JeiTcRecipe.class);
    public static final RecipeType<JeiTcRecipe> CRUCIBLE =
            RecipeType.create("tc4modern", "crucible", JeiTcRecipe.class);
    public static final RecipeType<JeiTcRecipe> INFUSION =
            RecipeType.create("tc4modern", "infusion", JeiTcRecipe.class);
    /**
     * Captures a wand part name (cap, rod or sceptre) and its raw value up to the next quote,
     * comma or closing brace. For example, in {cap:"iron",rod:"wood"} group 2 is iron and then
     * wood, because the optional quote is skipped and the closing quote stops the value.
     */
    private static final Pattern WAND_PART = Pattern.compile(
            "[{,]\\s*(cap|rod|sceptre)\\s*:\\s*\"?([^\",}]*)");
    private static final String WAND = "Thaumcraft:WandCasting";
    /**
     * Stands in for "some wand" when no wand stack is found in wands(), and is also the wand
     * catalyst in registerRecipeCatalysts.
     */
    private static final LegacyStack IRON_WOOD_WAND =
            new LegacyStack(WAND, 0, 1, "{cap:\"iron\",rod:\"wood\"}");

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("tc4modern", "jei");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Boolean.getBoolean reads a system property and is false when it is unset, so normal runs
        // return here and never reach the queued action at the end.
        if (!Boolean.getBoolean("tcmodernlib.jeiSmokeTest")) return;
        try {
            // The smoke test needs the tc4modern mod to be absent from the mod list, and it fails
            // otherwise.
            if (ModList.get().isLoaded("tc4modern"))
                throw new IllegalStateException("TC4: Modern must be absent");
            IRecipeManager recipes = runtime.getRecipeManager();
            for (RecipeType<JeiTcRecipe> type : List.of(ARCANE, CRUCIBLE, INFUSION)) {
                // Each of the three recipe types must hold at least one recipe, and the first one
                // must lay out with an empty focus group. An empty Optional from the layout call
                // counts as a failure.
                List<JeiTcRecipe> values = recipes.createRecipeLookup(type).get().toList();
                if (values.isEmpty()) throw new IllegalStateException("No original recipes: " + type);
                IRecipeCategory<JeiTcRecipe> category = recipes.getRecipeCategory(type);
                if (recipes.createRecipeLayoutDrawable(category, values.get(0),
                        runtime.getJeiHelpers().getFocusFactory().getEmptyFocusGroup()).isEmpty())
                    throw new IllegalStateException("Cannot render " + type);
            }
            if (recipes.createRecipeLookup(AspectCompositionCategory.TYPE).get()
                    .findAny().isEmpty())
                throw new IllegalStateException("No aspect compositions");
            LegacyRuntime legacy = TcModernApi.runtime().orElseThrow();
            LegacyStack stick = new LegacyStack("minecraft:stick", 0, 1, "");
            // These calls register real parts into the live legacy runtime: a rod of capacity 25,
            // a staff rod of 40, and a cap with aer as a special aspect. The check below then
            // looks for their returned tags in TcWandParts to prove a round trip.
            String rod = TcWandPartRegistrar.rod(legacy, "tcmodernlib_smoke", 25, stick, 1, false, null);
            String staff = TcWandPartRegistrar.rod(legacy, "tcmodernlib_smoke", 40, stick, 1, true, null);
            String cap = TcWandPartRegistrar.cap(legacy, "tcmodernlib_smoke", .9F, List.of("aer"), .8F,
                    stick, 1, null);
            List<TcWandParts.Rod> rods = TcWandParts.rods(legacy);
            if (rods.stream().noneMatch(value -> value.tag().equals(rod)
                    && value.capacity() == 25)
                    || rods.stream().noneMatch(value -> value.tag().equals(staff) && value.staff())
                    || TcWandParts.caps(legacy).stream().noneMatch(value -> value.tag().equals(cap)
                    && value.specialAspects().contains("aer")))
                throw new IllegalStateException("Registered wand parts not found");
            Path probe = FMLPaths.GAMEDIR.get().resolve("lib-jei-smoke.txt");
            // The probe file gets PASS only if every check above passed. Any Throwable, including
            // Errors, sends control to the catch, which writes the stack trace to the same file
            // instead.
            Files.writeString(probe, "PASS");
        } catch (Throwable throwable) {
            try {
                StringWriter writer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(writer));
                Files.writeString(FMLPaths.GAMEDIR.get().resolve("lib-jei-smoke.txt"),
                        writer.toString());
            } catch (Exception ignored) {
            }
        }
        // This is reached after both a pass and a failure. It is queued through execute rather
        // than run inline.
        Minecraft.m_91087_().execute(() -> Minecraft.m_91087_().m_91395_());
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        TcModernApi.runtime().ifPresent(runtime -> {
            // registered keeps each Item from getting a second interpreter. originalItems holds
            // the slash-free base ids of the items reached through legacy keys.
            Set<Item> registered = new HashSet<>();
            Set<ResourceLocation> originalItems = new HashSet<>();
            JeiRecipeConverter converter = new JeiRecipeConverter(runtime, List.of(), Set.of());
            for (String key : runtime.registryKeys(LegacyRuntime.Registry.ITEM)) {
                // Only legacy item keys with the Thaumcraft: prefix are considered, each mapped at
                // metadata 0 with an empty tag.
                if (!key.startsWith("Thaumcraft:")) continue;
                converter.map(new LegacyStack(key, 0, 1, "")).ifPresent(stack -> {
                    if (!registered.add(stack.m_41720_())) return;
                    registration.registerSubtypeInterpreter(stack.m_41720_(),
                            (ingredient, context) -> subtype(ingredient));
                    originalItems.add(original(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())));
                });
            }
            // The second pass also gives interpreters to sibling items that share a base id with a
            // mapped item but were not reached at metadata 0. For example, once ns:x/a is mapped,
            // ns:x/b has the same base ns:x and is picked up, unless it is already in registered.
            for (Item item : BuiltInRegistries.f_257033_) {
                if (originalItems.contains(original(BuiltInRegistries.f_257033_.m_7981_(item)))
                        && registered.add(item))
                    registration.registerSubtypeInterpreter(item, (ingredient, context) ->
                            subtype(ingredient));
            }
        });
    }

    /**
     * Cuts the path at its first slash and keeps the namespace. For example, ns:jar/2/b becomes
     * ns:jar, while an id with no slash is returned unchanged.
     */
    static ResourceLocation original(ResourceLocation id) {
        int slash = id.m_135815_().indexOf('/');
        return slash < 0 ? id : ResourceLocation.fromNamespaceAndPath(id.m_135827_(),
                id.m_135815_().substring(0, slash));
    }

    /**
     * Returns the empty string when there is no runtime, when the stack has no legacy mapping, or
     * when the lookup throws a RuntimeException. All such stacks share the same subtype.
     */
    private static String subtype(ItemStack stack) {
        return TcModernApi.runtime().map(runtime -> {
            try {
                ItemStack key = stack.m_41777_();
                // The display and RepairCost entries are acted on before the legacy lookup. Stacks
                // that differ only in those tag entries then give the same subtype string.
                key.m_41749_("display");
                key.m_41749_("RepairCost");
                return runtime.mappings().toLegacy("mfcl:item_stack", key)
                        .map(runtime::snapshot).map(old -> {
                            // Legacy jar metadata 2 is collapsed to one fixed string, so its tag
                            // contents never split it.
                            if (old.key().equals("Thaumcraft:blockJar") && old.metadata() == 2)
                                return "2:node_jar";
                            if (old.key().equals(WAND)) return wandSubtype(old.snbt());
                            // Damageable items ignore metadata so wear does not split subtypes.
                            return (stack.m_41763_() ? 0 : old.metadata()) + ":" + old.snbt();
                        }).orElse("");
            } catch (RuntimeException unsupported) {
                return "";
            }
        }).orElse("");
    }

    /**
     * Every regex match overwrites the earlier value of its part, so the last cap or rod wins, and
     * parts that are missing stay empty. For example, {cap:"iron",rod:"wood"} gives
     * wand:iron/wood. Adding sceptre:1b gives wand:iron/wood/sceptre, while sceptre:0b or
     * sceptre:0 leaves the suffix off.
     */
    static String wandSubtype(String nbt) {
        String cap = "";
        String rod = "";
        boolean sceptre = false;
        Matcher matcher = WAND_PART.matcher(nbt);
        while (matcher.find()) {
            switch (matcher.group(1)) {
                case "cap" -> cap = matcher.group(2);
                case "rod" -> rod = matcher.group(2);
                // The default branch can only be sceptre, because the regex captures just three
                // names. Any value other than 0, 0b or 0B counts as a sceptre.
                default -> sceptre = !matcher.group(2).matches("0[bB]?");
            }
        }
        return "wand:" + cap + "/" + rod + (sceptre ? "/sceptre" : "");
    }

    @Override
    public void registerIngredients(IModIngredientRegistration registration) {
        // The list stays empty when the runtime is absent or reading the aspects fails.
        // JeiAspect.catalog and registration still run, so the ingredient type is always
        // registered, even with no values.
        List<TcAspect> aspects = List.of();
        Optional<LegacyRuntime> runtime = TcModernApi.runtime();
        if (runtime.isPresent()) {
            try {
                aspects = TcAspects.snapshot(runtime.get());
            } catch (RuntimeException failure) {
                LogUtils.getLogger().warn("TC4 JEI: cannot read the original aspects; "
                        + "aspects are not clickable.", failure);
            }
        }
        JeiAspect.catalog(aspects);
        registration.register(JeiAspect.TYPE,
                aspects.stream().map(aspect -> new JeiAspect(aspect, 0L)).toList(),
                new JeiAspect.Helper(), new JeiAspect.Renderer());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // The first three categories reuse the recipe types declared above, with their translation
        // keys. The other five categories each take an icon drawn from a vanilla ItemStack.
        registration.addRecipeCategories(
                new TcRecipeCategory(ARCANE, "jei.tc4modern.arcane",
                        gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                                new ItemStack(Items.f_41960_))),
                new TcRecipeCategory(CRUCIBLE, "jei.tc4modern.crucible",
                        gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                                new ItemStack(Items.f_42544_))),
                new TcRecipeCategory(INFUSION, "jei.tc4modern.infusion",
                        gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                                new ItemStack(Items.f_42729_))),
                new AspectCompositionCategory(),
                new ThaumometerCategory(gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                        new ItemStack(Items.f_151059_))),
                new WandConversionCategory(gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                        new ItemStack(Items.f_42398_))),
                new ItemInFluidCategory(gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                        new ItemStack(Items.f_42447_))),
                new MultiblockCategory(gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                        new ItemStack(Items.f_41995_))));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        Optional<LegacyRuntime> available = TcModernApi.runtime();
        // Without the runtime, no category gets recipes at all, including the aspect, scan, wand
        // and multiblock ones.
        if (available.isEmpty()) {
            LogUtils.getLogger().info("TC4 JEI: original Thaumcraft runtime is not ready; "
                    + "no TC4 recipes registered.");
            return;
        }
        LegacyRuntime runtime = available.get();

        TcRecipeSnapshot snapshot = TcRecipes.snapshot(runtime);
        // Inputs are a list of alternative collections, hence the double flatMap. The keys of
        // every input stack whose metadata is 32767 are gathered so the converter can treat those
        // keys specially.
        Set<String> wildcards = snapshot.recipes().stream().flatMap(recipe -> recipe.inputs().stream())
                .flatMap(Collection::stream).filter(stack -> stack.metadata() == TcThaumonomicon.WILDCARD)
                .map(LegacyStack::key).collect(Collectors.toSet());
        JeiRecipeConverter converter = new JeiRecipeConverter(runtime,
                registration.getIngredientManager().getAllItemStacks(), wildcards);
        // A LinkedHashMap, pre-filled with empty lists, keeps the arcane, crucible and infusion
        // order. It also makes grouped.get non-null below, and addRecipes is called even for a
        // type with no recipes.
        Map<RecipeType<JeiTcRecipe>, List<JeiTcRecipe>> grouped = new LinkedHashMap<>();
        grouped.put(ARCANE, new ArrayList<>());
        grouped.put(CRUCIBLE, new ArrayList<>());
        grouped.put(INFUSION, new ArrayList<>());
        int unmapped = 0;
        for (TcRecipe recipe : snapshot.recipes()) {
            try {
                // Conversion runs before the kind switch. A recipe whose conversion throws is
                // counted in unmapped and logged at debug, and it never reaches any list.
                JeiTcRecipe converted = converter.convert(recipe);
                RecipeType<JeiTcRecipe> type = switch (recipe.kind()) {
                    // Shaped and shapeless arcane recipes share one JEI category.
                    case ARCANE_SHAPED, ARCANE_SHAPELESS -> ARCANE;
                    case CRUCIBLE -> CRUCIBLE;
                    case INFUSION -> INFUSION;
                };
                grouped.get(type).add(converted);
            } catch (RuntimeException failure) {
                unmapped++;
                LogUtils.getLogger().debug("TC4 JEI omitted {}: {}", recipe.id(), failure.toString());
            }
        }
        grouped.forEach(registration::addRecipes);
        // Only aspects built from exactly two components get a composition display. Aspects with
        // zero or one component are left out.
        List<TcAspect> compounds = JeiAspect.all().stream()
                .filter(aspect -> aspect.components().size() == 2).toList();
        registration.addRecipes(AspectCompositionCategory.TYPE, compounds);
        List<ThaumometerCategory.Recipe> scanned = scanRecipes(runtime,
                registration.getIngredientManager().getAllItemStacks());
        registration.addRecipes(ThaumometerCategory.TYPE, scanned);
        LogUtils.getLogger().info("TC4 JEI: arcane={}, crucible={}, infusion={}, aspects={}, "
                + "unsupported={}, unmapped={}.", grouped.get(ARCANE).size(),
                grouped.get(CRUCIBLE).size(), grouped.get(INFUSION).size(), compounds.size(),
                snapshot.issues().size(), unmapped);
        List<WandConversionCategory.Recipe> wands = wandConversions(runtime,
                registration.getIngredientManager().getAllItemStacks());
        registration.addRecipes(WandConversionCategory.TYPE, wands);
        List<ItemInFluidCategory.Recipe> fluid = itemInFluidRecipes(converter);
        registration.addRecipes(ItemInFluidCategory.TYPE, fluid);
        // Multiblocks get a fresh converter with no stack list and no wildcards, and their own
        // call to wands().
        List<MultiblockCategory.Recipe> multiblocks = Tc4Multiblocks.all(runtime,
                new JeiRecipeConverter(runtime, List.of(), Set.of()),
                wands(runtime, registration.getIngredientManager().getAllItemStacks()));
        registration.addRecipes(MultiblockCategory.TYPE, multiblocks);
        LogUtils.getLogger().info("TC4 JEI: thaumometer={} items with aspects, "
                + "wand conversions={}, multiblocks={}, item in fluid={}.",
                scanned.size(), wands.size(), multiblocks.size(), fluid.size());
        // Snapshot issues are logged one by one only at debug level; the info line above gives
        // just their count.
        snapshot.issues().forEach(issue -> LogUtils.getLogger().debug(
                "TC4 JEI source {}: {}", issue.source(), issue.detail()));
    }

    private static List<ItemInFluidCategory.Recipe> itemInFluidRecipes(
        JeiRecipeConverter converter) {
        // Both the salt and the pure fluid block must map. Otherwise the result is an empty list,
        // never a recipe with a missing side.
        return converter.map(new LegacyStack("Thaumcraft:ItemBathSalts", 0, 1, ""))
            .flatMap(salt -> converter.map(
                new LegacyStack("Thaumcraft:blockFluidPure", 0, 1, ""))
                .map(result -> new ItemInFluidCategory.Recipe(salt, result)))
            .map(List::of).orElseGet(List::of);
    }

    private static List<ThaumometerCategory.Recipe> scanRecipes(LegacyRuntime runtime,
                                                                Collection<ItemStack> stacks) {
        ArrayList<ThaumometerCategory.Recipe> result = new ArrayList<>();
        for (ItemStack stack : stacks) {
            try {
                Optional<LegacyObject> original = runtime.mappings().toLegacy(
                        "mfcl:item_stack", stack.m_255036_(1));
                // Stacks with no legacy form, or with no aspect data from TcItemAspects.of, are
                // silently left out.
                if (original.isEmpty()) continue;
                TcItemAspects.of(runtime, original.get()).ifPresent(values -> {
                    // Skip items with more aspects than the category shows.
                    if (values.amounts().size() > ThaumometerCategory.MAX_ESSENTIA) return;
                    // Each aspect key is turned into a JeiAspect through JeiAspect.of, and the
                    // amount from the map is attached with withAmount.
                    List<JeiAspect> essentia = values.amounts().entrySet().stream()
                            .map(entry -> JeiAspect.of(entry.getKey())
                                    .withAmount(entry.getValue())).toList();
                    result.add(new ThaumometerCategory.Recipe(stack, essentia));
                });
            } catch (RuntimeException unreadable) {
                LogUtils.getLogger().debug("TC4 JEI: no essentia for {}: {}",
                        stack, unreadable.toString());
            }
        }
        return result;
    }

    /**
     * Keeps every stack whose legacy snapshot key is the wand key, in the order the stacks are
     * given, with a RuntimeException skipping just that stack. The result can still be empty if no
     * stack matched and the fallback wand does not map either.
     */
    public static List<ItemStack> wands(LegacyRuntime runtime,
            Collection<ItemStack> items) {
        ArrayList<ItemStack> wands = new ArrayList<>();
        for (ItemStack stack : items) {
            try {
                runtime.mappings().toLegacy("mfcl:item_stack",
                              stack.m_255036_(1))
                        .map(runtime::snapshot)
                        .filter(old -> old.key().equals(WAND))
                        .ifPresent(old -> wands.add(stack.m_255036_(1)));
            } catch (RuntimeException ignored) {
            }
        }
        if (wands.isEmpty()) new JeiRecipeConverter(runtime, List.of(), Set.of())
                .map(IRON_WOOD_WAND).ifPresent(wands::add);
        return wands;
    }

    private static List<WandConversionCategory.Recipe> wandConversions(LegacyRuntime runtime,
                                                                       Collection<ItemStack> stacks) {
        // wandConversions returns no recipes when there is no wand to show.
        List<ItemStack> wands = wands(runtime, stacks);
        if (wands.isEmpty()) return List.of();
        JeiRecipeConverter converter = new JeiRecipeConverter(runtime, List.of(), Set.of());
        ArrayList<WandConversionCategory.Recipe> result = new ArrayList<>();
        // The table at metadata 0 only yields a recipe when the metadata 15 variant also maps.
        // That variant is what registerRecipeCatalysts uses for arcane crafting.
        converter.map(new LegacyStack("Thaumcraft:blockTable", 0, 1, "")).ifPresent(table ->
                converter.map(new LegacyStack("Thaumcraft:blockTable", 15, 1, "")).ifPresent(worktable ->
                        result.add(new WandConversionCategory.Recipe(table, wands, worktable,
                                "jei.tc4modern.wand.worktable"))));
        // Each conversion here is added only if its legacy target maps. A missing block leaves out
        // just that one entry.
        converter.map(new LegacyStack("Thaumcraft:blockMetalDevice", 0, 1, "")).ifPresent(crucible ->
                result.add(new WandConversionCategory.Recipe(new ItemStack(Items.f_42544_), wands,
                        crucible, "jei.tc4modern.wand.any")));
        converter.map(new LegacyStack("Thaumcraft:ItemThaumonomicon", 0, 1, "")).ifPresent(book ->
                result.add(new WandConversionCategory.Recipe(new ItemStack(Items.f_41997_), wands,
                        book, "jei.tc4modern.wand.any")));
        return result;
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // With no runtime no catalysts are added, and each legacy stack that fails to map leaves
        // its category without that catalyst.
        TcModernApi.runtime().ifPresent(runtime -> {
            JeiRecipeConverter converter = new JeiRecipeConverter(runtime, List.of(), Set.of());
            converter.map(new LegacyStack("Thaumcraft:blockTable", 15, 1, ""))
                    .ifPresent(stack -> registration.addRecipeCatalyst(stack, ARCANE));
            converter.map(new LegacyStack("Thaumcraft:blockMetalDevice", 0, 1, ""))
                    .ifPresent(stack -> registration.addRecipeCatalyst(stack, CRUCIBLE));
            converter.map(new LegacyStack("Thaumcraft:blockStoneDevice", 2, 1, ""))
                    .ifPresent(stack -> registration.addRecipeCatalyst(stack, INFUSION));
            converter.map(new LegacyStack("Thaumcraft:ItemThaumometer", 0, 1, ""))
                    .ifPresent(stack -> registration.addRecipeCatalyst(stack, ThaumometerCategory.TYPE));
            // The iron and wood wand is a catalyst for both the wand conversion and multiblock
            // categories. The inkwell below is added to multiblocks as well.
            converter.map(IRON_WOOD_WAND).ifPresent(stack -> {
                registration.addRecipeCatalyst(stack, WandConversionCategory.TYPE);
                registration.addRecipeCatalyst(stack, MultiblockCategory.TYPE);
            });
            converter.map(new LegacyStack("Thaumcraft:ItemInkwell", 0, 1, ""))
                    .ifPresent(stack -> registration.addRecipeCatalyst(stack, MultiblockCategory.TYPE));
        });
    }
}
