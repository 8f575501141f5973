/*
 * Reads Thaumcraft's research book from a live MFCL session into immutable Java records, and
 * builds, registers and removes research entries and categories in it. Reading starts at snapshot
 * or find, which create a Reader that turns each live research object into a TcResearchEntry with
 * its pages, aspects, triggers and warp. Registration checks the definition, resolves aspects,
 * pages and triggers, creates the live research through a factory, applies flags and links, then
 * registers it and confirms the registry holds the key. Two static lists, DISPLAYED and
 * SMITHING_PAGES, link live page objects built during registration back to their formulas, so that
 * later reads can map those pages back; forget clears them per research key. Every mutating call
 * requires an open session with Thaumcraft loaded, and clears the hidden and valid caches after it
 * changes the book.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.LegacyValues;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.recipe.TcExtraCrucibleRecipes;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeAccessors;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thaumonomicon reader and registry.
 *
 * <p>All object identities stay on the Minecraft side. This class returns
 * immutable snapshots of the research book.</p>
 */
public final class TcThaumonomicon {

    /** Metadata value that matches any damage value. */
    public static final int WILDCARD = 32767;

    /**
     * Holds only static members, so no instance is ever made.
     */
    private TcThaumonomicon() {
    }

    // -------------------------------------------------------------- reading

    /**
     * Snapshots all registered categories and their entries.
     *
     * @param runtime live MFCL session
     * @return immutable category list
     */
    public static List<TcResearchCategory> snapshot(LegacyRuntime runtime) {
        // A closed session or one without Thaumcraft gives an empty book instead of an error.
        if (!available(runtime)) {
            return List.of();
        }
        // One Reader serves all categories, so the page-type accessor is looked up once per
        // snapshot.
        Reader reader = new Reader(runtime);
        List<TcResearchCategory> result = new ArrayList<>();
        // The categories map yields registry keys with their live category objects; entries come
        // in the map's own iteration order.
        for (Map.Entry<Object, Object> category : runtime.values().map(
                runtime.accessor(TcResearchAccessors.Categories.class).categories()).entrySet()) {
            // A failed cast of the key or value is also a RuntimeException, so a registration of
            // the wrong type is skipped like any other unreadable one.
            try {
                result.add(reader.category((String) category.getKey(),
                        (LegacyObject) category.getValue()));
            } catch (RuntimeException unreadable) {
                // Skip one broken registration, never the whole book.
            }
        }
        // The copy is unmodifiable and detached from the working list, so callers cannot change
        // the result.
        return List.copyOf(result);
    }

    /** Finds one research entry without snapshotting the entire book. */
    public static Optional<TcResearchEntry> find(LegacyRuntime runtime, String key) {
        // A null key gives an empty result instead of reaching the registry lookup.
        if (!available(runtime) || key == null) {
            return Optional.empty();
        }
        // The lookup goes by research key across all categories, so no category name is needed.
        LegacyObject research = runtime.accessor(TcResearchAccessors.Categories.class).find(key);
        if (research == null) {
            return Optional.empty();
        }
        // Any read failure in the entry, its pages or its aspects becomes an empty Optional, the
        // same as an unknown key.
        try {
            return Optional.of(new Reader(runtime).entry(research));
        } catch (RuntimeException unreadable) {
            return Optional.empty();
        }
    }

    /** Completed research keys for the given player. */
    public static Set<String> completed(LegacyRuntime runtime, String player) {
        // Unlike the registry methods, an unavailable runtime gives an empty set instead of an
        // exception.
        if (!available(runtime)) {
            return Set.of();
        }
        Set<String> result = new LinkedHashSet<>();
        // The progress accessor returns a live list; each element is checked before use.
        for (Object value : runtime.values().list(
                runtime.accessor(TcBookAccessors.Progress.class).completed(player))) {
            // Values that are not Strings are skipped; repeated keys collapse into one set member,
            // and the first occurrence sets the order.
            if (value instanceof String key) {
                result.add(key);
            }
        }
        // LinkedHashSet keeps the order of the live list, and the wrapper makes the view
        // read-only.
        return Collections.unmodifiableSet(result);
    }

    /**
     * Reads the difficulty option straight from the Options accessor; it makes no availability
     * check, so any accessor failure reaches the caller.
     */
    public static int difficulty(LegacyRuntime runtime) {
        return runtime.accessor(TcBookAccessors.Options.class).difficulty();
    }

    /** Translates through the original language table; unavailable keys fall back to themselves. */
    public static String translate(LegacyRuntime runtime, String key) {
        // Null and empty keys give the empty string without a lookup.
        if (key == null || key.isEmpty()) {
            return "";
        }
        // A failed lookup returns the key unchanged, so callers always get text to show.
        try {
            return runtime.accessor(TcBookAccessors.Translations.class).translate(key);
        } catch (RuntimeException unavailable) {
            return key;
        }
    }

    /**
     * Builds the lookup key by prefixing the category key; for category "X" this looks up
     * "tc.research_category.X".
     */
    public static String categoryName(LegacyRuntime runtime, String category) {
        return translate(runtime, "tc.research_category." + category);
    }

    /**
     * Same scheme as categoryName with the research-name prefix; for research "Y" it looks up
     * "tc.research_name.Y".
     */
    public static String name(LegacyRuntime runtime, String research) {
        return translate(runtime, "tc.research_name." + research);
    }

    /** Research subtitle text. */
    public static String subtitle(LegacyRuntime runtime, String research) {
        // Uses the research-text prefix, so the subtitle of "Y" comes from "tc.research_text.Y".
        return translate(runtime, "tc.research_text." + research);
    }

    // ------------------------------------------------------------ registry

    /** Adds a category; fails if the key is already registered. */
    public static void registerCategory(LegacyRuntime runtime, TcResearchDefinition.Category category) {
        // Throws IllegalStateException when the session is closed or Thaumcraft is not loaded.
        require(runtime);
        TcBookAccessors.CategoryRegistry registry =
                runtime.accessor(TcBookAccessors.CategoryRegistry.class);
        // A duplicate key is rejected before any resource is parsed, so nothing is created for it.
        if (registry.find(category.key()) != null) {
            throw new IllegalArgumentException("Category already registered: " + category.key());
        }
        // Both the icon and the background must be namespace:path strings; a malformed one throws
        // from resource before register is called.
        registry.register(category.key(), resource(runtime, category.icon()),
                resource(runtime, category.background()));
    }

    /**
     * Creates and registers an original {@code ResearchItem}.
     *
     * @param runtime live MFCL session
     * @param research complete build-time research definition
     */
    public static void register(LegacyRuntime runtime, TcResearchDefinition research) {
        // All checks below run before anything is built, so a rejected definition leaves the book
        // unchanged.
        require(runtime);
        TcBookAccessors.CategoryRegistry categories =
                runtime.accessor(TcBookAccessors.CategoryRegistry.class);
        // The category must already be registered, for example through registerCategory.
        LegacyObject category = categories.find(research.category());
        if (category == null) {
            throw new IllegalArgumentException(research.key()
                    + ": unknown category " + research.category());
        }
        // Research keys are unique across all categories, not only within the target category.
        if (runtime.accessor(TcResearchAccessors.Categories.class).find(research.key()) != null) {
            throw new IllegalArgumentException("Research already registered: " + research.key());
        }
        // Virtual research is made by a separate factory and is not placed on the grid, so the
        // position check is skipped for it.
        boolean virtual = research.flags().contains(TcResearchEntry.Flag.VIRTUAL);
        if (!virtual) {
            // Compares the new position with every research already in the target category.
            for (Object value : runtime.values().map(runtime.accessor(
                    TcBookAccessors.CategoryList.class, category).research()).values()) {
                TcBookAccessors.Research other =
                        runtime.accessor(TcBookAccessors.Research.class, (LegacyObject) value);
                // Existing virtual entries never block a position; two visible entries clash only
                // when both column and row are equal, for example both at 3,-2.
                if (!other.virtual() && other.column() == research.column()
                        && other.row() == research.row()) {
                    throw new IllegalArgumentException(research.key() + " overlaps "
                            + other.key() + " at " + research.column() + ","
                            + research.row());
                }
            }
        }
        // build can fail after page() has already recorded smithing or extra crucible pages under
        // this key, so those records are dropped before the exception goes on.
        try {
            build(runtime, research, virtual);
        } catch (RuntimeException failure) {
            // Drop the page bookkeeping recorded for this key before rethrowing.
            forget(research.key());
            throw failure;
        }
    }

    /**
     * Resolves every aspect, page and trigger before the research object is created, so an unknown
     * aspect or a missing recipe throws before anything reaches the live registry.
     */
    private static void build(LegacyRuntime runtime, TcResearchDefinition research,
                              boolean virtual) {
        // Throws for an unknown aspect tag or an amount below 1; the list is built even for
        // virtual research, which does not pass it to its factory.
        LegacyObject aspects = aspectList(runtime, research.aspects(), research.key());
        List<LegacyObject> pages = new ArrayList<>();
        for (TcResearchDefinition.Page page : research.pages()) {
            pages.add(page(runtime, page, research.key()));
        }
        List<LegacyObject> aspectTriggers = new ArrayList<>();
        for (String aspect : research.aspectTriggers()) {
            aspectTriggers.add(aspect(runtime, aspect, research.key()));
        }
        LegacyObject created;
        // Picks the factory: virtual research takes only key and category, an item icon wins over
        // a texture, and the texture path is used only when no icon item is set.
        if (virtual) {
            created = runtime.accessor(TcBookAccessors.VirtualFactory.class)
                    .create(research.key(), research.category());
        } else if (research.iconItem() != null) {
            created = runtime.accessor(TcBookAccessors.ResearchFactory.class).withItem(
                    research.key(), research.category(), aspects, research.column(),
                    research.row(), research.complexity(),
                    runtime.stack(research.iconItem()));
        } else {
            created = runtime.accessor(TcBookAccessors.ResearchTextureFactory.class)
                    .withTexture(research.key(), research.category(), aspects,
                            research.column(), research.row(), research.complexity(),
                            resource(runtime, research.iconTexture()));
        }
        // Map equality compares tags and amounts and ignores order, so note aspects equal to the
        // research aspects need no separate list.
        if (!research.noteAspects().equals(research.aspects())) {
            try {
                runtime.accessor(TcBookAccessors.ResearchNoteAspects.class, created)
                        .set(aspectList(runtime, research.noteAspects(), research.key()));
            } catch (RuntimeException unsupported) {
                // Fail rather than silently drop the separate note aspects.
                throw new IllegalStateException(research.key()
                        + ": separate note aspects require an updated MFCL", unsupported);
            }
        }
        // The builder wraps the created object; every call below changes that same research before
        // it is registered.
        TcBookAccessors.ResearchBuilder builder =
                runtime.accessor(TcBookAccessors.ResearchBuilder.class, created);
        // Each flag in the definition maps to one builder call; EnumSet iteration follows the
        // enum's declaration order.
        for (TcResearchEntry.Flag flag : research.flags()) {
            switch (flag) {
                case SPECIAL -> builder.special();
                case SECONDARY -> builder.secondary();
                case ROUND -> builder.round();
                case STUB -> builder.stub();
                case CONCEALED -> builder.concealed();
                case HIDDEN -> builder.hidden();
                case LOST -> builder.lost();
                case AUTO_UNLOCK -> builder.autoUnlock();
                case VIRTUAL -> {
                    // Created above through the virtual factory.
                }
            }
        }
        // Parent, sibling, page and trigger arrays are set only when they have entries, so empty
        // definitions leave those builder fields untouched.
        if (!research.parents().isEmpty()) {
            builder.parents(research.parents().toArray(String[]::new));
        }
        if (!research.hiddenParents().isEmpty()) {
            builder.parentsHidden(research.hiddenParents().toArray(String[]::new));
        }
        if (!research.siblings().isEmpty()) {
            builder.siblings(research.siblings().toArray(String[]::new));
        }
        if (!pages.isEmpty()) {
            builder.pages(pages.toArray(LegacyObject[]::new));
        }
        if (!research.itemTriggers().isEmpty()) {
            // Each trigger stack is turned into a live item stack through the runtime before it
            // goes into the array.
            builder.itemTriggers(research.itemTriggers().stream().map(runtime::stack)
                    .toArray(LegacyObject[]::new));
        }
        if (!research.entityTriggers().isEmpty()) {
            builder.entityTriggers(research.entityTriggers().toArray(String[]::new));
        }
        if (!aspectTriggers.isEmpty()) {
            builder.aspectTriggers(aspectTriggers.toArray(LegacyObject[]::new));
        }
        // After registration the registry is queried again, because the live registry may decline
        // the entry without throwing.
        builder.register();
        if (runtime.accessor(TcResearchAccessors.Categories.class)
                .find(research.key()) == null) {
            throw new IllegalArgumentException("The original registry refused " + research.key());
        }
        // Warp is written only for positive values; zero or negative warp leaves the warp table
        // unchanged.
        if (research.warp() > 0) {
            runtime.accessor(TcBookAccessors.Warp.class).set(research.key(), research.warp());
        }
        // The hidden and valid caches are cleared so they are rebuilt with the new entry.
        resetCaches(runtime);
    }

    /**
     * Removes one entry, recalculates the category bounds and clears its warp.
     */
    public static boolean unregister(LegacyRuntime runtime, String key) {
        // Throws when the runtime is unavailable; an unknown key returns false without changing
        // anything.
        require(runtime);
        LegacyObject research = runtime.accessor(TcResearchAccessors.Categories.class).find(key);
        if (research == null) {
            return false;
        }
        // Smithing and extra crucible page records for this key are dropped before the live entry
        // is removed.
        forget(key);
        // The category is found through the category key stored on the research itself.
        LegacyObject category = runtime.accessor(TcBookAccessors.CategoryRegistry.class)
                .find(runtime.accessor(TcBookAccessors.Research.class, research).category());
        if (category == null) {
            return false;
        }
        TcBookAccessors.CategoryList list =
                runtime.accessor(TcBookAccessors.CategoryList.class, category);
        // Removes the entry from its category's research map by key.
        runtime.values().removeKey(list.research(), key);
        // The bounds start at zero, so the origin always stays inside them; for remaining columns
        // 2 to 5 the result is minColumn 0 and maxColumn 5, and an empty category gets all four
        // bounds at 0.
        int minX = 0, minY = 0, maxX = 0, maxY = 0;
        for (Object value : runtime.values().map(list.research()).values()) {
            TcBookAccessors.Research remaining =
                    runtime.accessor(TcBookAccessors.Research.class, (LegacyObject) value);
            minX = Math.min(minX, remaining.column());
            minY = Math.min(minY, remaining.row());
            maxX = Math.max(maxX, remaining.column());
            maxY = Math.max(maxY, remaining.row());
        }
        // The recomputed bounds replace the stored ones, so removing an edge entry shrinks the
        // category area.
        list.minColumn(minX);
        list.minRow(minY);
        list.maxColumn(maxX);
        list.maxRow(maxY);
        // Warp is set to 0 whether or not the entry had any.
        runtime.accessor(TcBookAccessors.Warp.class).set(key, 0);
        resetCaches(runtime);
        return true;
    }

    /**
     * Removes every research in the category one by one, then the category itself; returns false
     * only for an unknown category key.
     */
    public static boolean unregisterCategory(LegacyRuntime runtime, String key) {
        require(runtime);
        LegacyObject category =
                runtime.accessor(TcBookAccessors.CategoryRegistry.class).find(key);
        if (category == null) {
            return false;
        }
        // Keys are copied first because unregister changes the research map being walked.
        List<String> keys = new ArrayList<>();
        for (Object value : runtime.values().map(runtime.accessor(
                TcBookAccessors.CategoryList.class, category).research()).keySet()) {
            keys.add((String) value);
        }
        // Each call also clears that entry's page records, warp and caches.
        keys.forEach(value -> unregister(runtime, value));
        // The category entry itself is removed from the registry map last, after all of its
        // research is gone.
        runtime.values().removeKey(
                runtime.accessor(TcResearchAccessors.Categories.class).categories(), key);
        return true;
    }

    /** Clears the hidden and valid research caches. */
    public static void resetCaches(LegacyRuntime runtime) {
        // Setting both caches to null makes the next use rebuild them; when the accessor is
        // missing the failure is swallowed, so registration still succeeds.
        try {
            TcBookAccessors.Caches caches =
                    runtime.accessor(TcBookAccessors.Caches.class);
            caches.hidden(null);
            caches.valid(null);
        } catch (RuntimeException absent) {
            // The caches may be unavailable.
        }
    }

    /**
     * Availability needs both an open session and a loaded mod list that contains "Thaumcraft".
     */
    private static boolean available(LegacyRuntime runtime) {
        return runtime.isOpen() && runtime.loadedMods().contains("Thaumcraft");
    }

    /**
     * Guard used by every mutating method, so writes fail loudly where reads return empty results.
     */
    private static void require(LegacyRuntime runtime) {
        if (!available(runtime)) {
            throw new IllegalStateException("Thaumcraft runtime is not available");
        }
    }

    /**
     * Splits at the first colon: "a:b/c.png" gives namespace "a" and path "b/c.png", and "a:b:c"
     * gives "a" and "b:c".
     */
    private static LegacyObject resource(LegacyRuntime runtime, String value) {
        // A missing colon gives -1 and a leading colon gives 0, both rejected; a trailing colon
        // leaves an empty path and is rejected too.
        int separator = value.indexOf(':');
        if (separator <= 0 || separator == value.length() - 1) {
            throw new IllegalArgumentException("Expected namespace:path, got " + value);
        }
        return runtime.accessor(TcAspectAccessors.ResourceFactory.class).create(
                value.substring(0, separator), value.substring(separator + 1));
    }

    /**
     * Resolves an aspect tag to its live aspect; owner is the research key, used only in the error
     * message.
     */
    private static LegacyObject aspect(LegacyRuntime runtime, String key, String owner) {
        LegacyObject aspect = runtime.accessor(TcAspectAccessors.AspectLookup.class).find(key);
        if (aspect == null) {
            throw new IllegalArgumentException(owner + ": unknown aspect " + key);
        }
        return aspect;
    }

    /**
     * Builds a new live aspect list from tag-to-amount pairs in the map's iteration order.
     */
    private static LegacyObject aspectList(LegacyRuntime runtime,
                                           Map<String, Integer> aspects, String owner) {
        LegacyObject list = runtime.accessor(TcRecipeAccessors.AspectListFactory.class).create();
        TcRecipeAccessors.Aspects binding =
                runtime.accessor(TcRecipeAccessors.Aspects.class, list);
        // A bad amount or unknown tag throws part way through, leaving a partly filled list that
        // is never returned.
        aspects.forEach((key, amount) -> {
            // Null, zero and negative amounts are all rejected; for example an amount of 0 throws
            // "invalid amount".
            if (amount == null || amount < 1) {
                throw new IllegalArgumentException(owner + ": invalid amount for " + key);
            }
            binding.add(aspect(runtime, key, owner), amount);
        });
        return list;
    }

    /**
     * Turns one definition page into a live page object; text, image, aspect and smelting pages
     * map directly, while recipe pages search the registries for matching outputs.
     */
    private static LegacyObject page(LegacyRuntime runtime, TcResearchDefinition.Page page,
                                     String owner) {
        // A text page that names required research becomes a concealed page; with no requirement
        // it becomes a plain text page.
        if (page instanceof TcResearchDefinition.Text text) {
            return text.requires().isEmpty()
                    ? runtime.accessor(TcBookAccessors.TextPages.class).text(text.text())
                    : runtime.accessor(TcBookAccessors.ConcealedPages.class)
                    .concealed(text.requires(), text.text());
        }
        if (page instanceof TcResearchDefinition.Image image) {
            return runtime.accessor(TcBookAccessors.ImagePages.class)
                    .image(resource(runtime, image.image()), image.caption());
        }
        if (page instanceof TcResearchDefinition.Aspects aspects) {
            return runtime.accessor(TcBookAccessors.AspectPages.class)
                    .aspects(aspectList(runtime, aspects.aspects(), owner));
        }
        if (page instanceof TcResearchDefinition.Smelting smelting) {
            return runtime.accessor(TcBookAccessors.SmeltingPages.class)
                    .smelting(runtime.stack(smelting.input()));
        }
        // Every other page kind returned above, so the rest must be recipe pages; any other
        // subtype would fail this cast.
        TcResearchDefinition.Recipe recipe = (TcResearchDefinition.Recipe) page;
        if (recipe.kind() == TcResearchDefinition.RecipeKind.SMITHING) {
            // The book has no smithing page: use an empty text page and
            // remember the matching smithing recipes for it.
            return smithingPage(runtime, recipe.output(), owner);
        }
        // Registry recipes whose output matches come first; for crucible pages the display recipes
        // built from extra formulas are appended after them.
        List<LegacyObject> selected = new ArrayList<>(recipes(runtime, recipe.kind(),
                recipe.output()));
        if (recipe.kind() == TcResearchDefinition.RecipeKind.CRUCIBLE) {
            // Extra crucible formulas are not registry objects; build display
            // recipes for those producing the requested output.
            selected.addAll(extraCrucibles(runtime, recipe.output(), owner));
        }
        // A recipe page with no matching recipe is an error, so the book never shows an empty
        // recipe page.
        if (selected.isEmpty()) {
            throw new IllegalArgumentException(owner + ": no "
                    + recipe.kind().name().toLowerCase(Locale.ROOT)
                    + " recipe makes " + recipe.output());
        }
        // The array component type must match what the live page type expects; SMITHING never
        // reaches this point but is listed so the switch covers every kind.
        String recipeType = switch (recipe.kind()) {
            case ARCANE -> "thaumcraft.api.crafting.IArcaneRecipe";
            case CRUCIBLE -> "thaumcraft.api.crafting.CrucibleRecipe";
            case INFUSION -> "thaumcraft.api.crafting.InfusionRecipe";
            case CRAFTING, SMITHING -> "net.minecraft.item.crafting.IRecipe";
        };
        // Every matching recipe goes into one page array.
        LegacyObject array = runtime.values().newArray(recipeType, selected.size());
        for (int index = 0; index < selected.size(); index++) {
            runtime.values().set(array, index, selected.get(index));
        }
        // Two matching arcane recipes, for example, give an IArcaneRecipe array of length 2
        // wrapped in one arcane page.
        return switch (recipe.kind()) {
            case ARCANE ->
                    runtime.accessor(TcBookAccessors.ArcanePages.class).arcane(array);
            case CRUCIBLE ->
                    runtime.accessor(TcBookAccessors.CruciblePages.class).crucible(array);
            case INFUSION ->
                    runtime.accessor(TcBookAccessors.InfusionPages.class).infusion(array);
            case CRAFTING, SMITHING ->
                    runtime.accessor(TcBookAccessors.CraftingPages.class).crafting(array);
        };
    }

    /**
     * Scans a live recipe registry and returns the recipes whose output matches, in registry
     * order; SMITHING always gives an empty list.
     */
    static List<LegacyObject> recipes(LegacyRuntime runtime,
                                      TcResearchDefinition.RecipeKind kind,
                                      LegacyStack output) {
        LegacyValues values = runtime.values();
        List<LegacyObject> result = new ArrayList<>();
        // Crafting recipes come from the vanilla crafting list; arcane, crucible and infusion
        // recipes all come from Thaumcraft's recipe list.
        List<Object> registry = kind == TcResearchDefinition.RecipeKind.CRAFTING
                ? values.list(runtime.accessor(TcBookAccessors.CraftingList.class,
                        runtime.accessor(TcBookAccessors.CraftingRegistry.class).instance())
                        .recipes())
                : values.list(runtime.accessor(TcRecipeAccessors.Registry.class).recipes());
        // The Thaumcraft list mixes recipe types, so each element is filtered below by its type.
        for (Object value : registry) {
            if (!(value instanceof LegacyObject recipe)) {
                continue;
            }
            LegacyObject recipeOutput;
            try {
                // Recipes of another type give null for the kind being searched and are skipped;
                // accessor failures skip the recipe instead of ending the scan.
                recipeOutput = switch (kind) {
                    case ARCANE -> values.isInstance(recipe,
                            "thaumcraft.api.crafting.IArcaneRecipe")
                            ? runtime.accessor(TcRecipeAccessors.Arcane.class, recipe).output()
                            : null;
                    case CRUCIBLE -> values.isInstance(recipe,
                            "thaumcraft.api.crafting.CrucibleRecipe")
                            ? runtime.accessor(TcRecipeAccessors.Crucible.class, recipe).output()
                            : null;
                    case INFUSION -> values.isInstance(recipe,
                            "thaumcraft.api.crafting.InfusionRecipe")
                            ? runtime.accessor(TcRecipeAccessors.Infusion.class, recipe).output()
                            : null;
                    case CRAFTING ->
                            runtime.accessor(TcBookAccessors.Recipe.class, recipe).output();
                    // No registry recipe is ever taken as a smithing match.
                    case SMITHING -> null;
                };
            } catch (RuntimeException unreadable) {
                continue;
            }
            // Outputs that are not a single ItemStack are skipped.
            if (recipeOutput == null
                    || !values.isInstance(recipeOutput, "net.minecraft.item.ItemStack")) {
                continue;
            }
            LegacyStack stack;
            try {
                // A stack that cannot be snapshotted is skipped, like any other unreadable recipe.
                stack = runtime.snapshot(recipeOutput);
            } catch (RuntimeException unexportable) {
                continue;
            }
            // Matching ignores stack size and compares only item key, metadata and NBT, as
            // outputMatches defines.
            if (outputMatches(stack, output)) {
                result.add(recipe);
            }
        }
        return result;
    }

    /**
     * Keys must be equal; the wanted metadata matches anything when it is WILDCARD; a null or
     * empty wanted SNBT matches any NBT, otherwise the strings must be equal. Wanting metadata 3
     * with no SNBT matches an actual stack with metadata 3 and any tag.
     */
    static boolean outputMatches(LegacyStack actual, LegacyStack wanted) {
        return actual.key().equals(wanted.key())
                && (wanted.metadata() == WILDCARD || actual.metadata() == wanted.metadata())
                && (wanted.snbt() == null || wanted.snbt().isEmpty()
                || wanted.snbt().equals(actual.snbt()));
    }

    /** Builds display crucible recipes for every extra formula producing the requested output. */
    private static List<LegacyObject> extraCrucibles(LegacyRuntime runtime,
                                                     LegacyStack output, String owner) {
        // Each matching extra formula gives one new display recipe, so calling this again creates
        // new objects and new DISPLAYED records.
        List<LegacyObject> result = new ArrayList<>();
        // Only formulas whose output matches the requested stack are turned into display recipes.
        for (TcRecipe extra : TcExtraCrucibleRecipes.all(runtime)) {
            if (!outputMatches(extra.output(), output)) {
                continue;
            }
            List<LegacyObject> catalysts = new ArrayList<>();
            // The last input slot holds the catalyst choices; each one becomes a live stack.
            for (LegacyStack catalyst
                    : extra.inputs().get(extra.inputs().size() - 1)) {
                catalysts.add(runtime.stack(catalyst));
            }
            // A single catalyst goes to the factory as one stack, and several go as one live list.
            Object catalystArgument = catalysts.size() == 1
                    ? catalysts.get(0) : runtime.values().newList(catalysts);
            // Merge repeated aspect costs into one aspect list.
            LinkedHashMap<String, Integer> aspects = new LinkedHashMap<>();
            for (TcRecipe.AspectCost cost : extra.aspects()) {
                // Costs with the same tag are added together; two costs of 2 and 3 on one tag
                // become one entry of 5, in first-seen order.
                aspects.merge(cost.tag(), cost.amount(), Integer::sum);
            }
            // The display recipe carries the formula's research key, output stack, catalyst and
            // merged aspects.
            LegacyObject recipe = runtime.accessor(
                    TcRecipeAccessors.CrucibleFactory.class).create(extra.research(),
                    runtime.stack(extra.output()), catalystArgument,
                    aspectList(runtime, aspects, owner));
            // The record links the display object to its formula under the owning research key, so
            // readers can map it back and forget can drop it.
            DISPLAYED.add(new Displayed(owner, recipe, extra));
            result.add(recipe);
        }
        return result;
    }

    /**
     * Links one display recipe built from an extra formula to that formula and to the research key
     * that owns it.
     */
    private record Displayed(String owner, LegacyObject original, TcRecipe recipe) {
    }

    /**
     * Display recipes built from extra crucible formulas, with the formula and
     * the owning research key.
     */
    private static final List<Displayed> DISPLAYED = new CopyOnWriteArrayList<>();

    /** Returns the importer formula behind a generic original page recipe, when present. */
    public static Optional<TcRecipe> extraCrucible(LegacyRuntime runtime, LegacyObject recipe) {
        // A null recipe gives an empty result without scanning the records.
        return recipe == null ? Optional.empty() : Optional.ofNullable(displayed(runtime, recipe));
    }

    /**
     * Matches by the runtime's sameness check, not by equals, and returns the first matching
     * formula or null.
     */
    private static TcRecipe displayed(LegacyRuntime runtime, LegacyObject recipe) {
        for (Displayed entry : DISPLAYED) {
            // The copy-on-write list allows this scan while another thread adds or removes
            // records.
            if (runtime.values().same(entry.original(), recipe)) {
                return entry.recipe();
            }
        }
        return null;
    }

    /**
     * Placeholder text pages standing in for smithing recipes, with the
     * recipes they show and the owning research key.
     */
    private static final List<SmithingPage> SMITHING_PAGES = new CopyOnWriteArrayList<>();

    /**
     * Links one empty text page to the smithing recipes it shows and to its owning research key.
     */
    private record SmithingPage(String owner, LegacyObject page,
                                List<TcSmithingRecipes.Recipe> recipes) {
    }

    private static LegacyObject smithingPage(LegacyRuntime runtime, LegacyStack output,
                                             String owner) {
        List<TcSmithingRecipes.Recipe> matches = new ArrayList<>();
        for (TcSmithingRecipes.Recipe recipe : TcSmithingRecipes.all(runtime)) {
            if (outputMatches(recipe.output(), output)) {
                matches.add(recipe);
            }
        }
        if (matches.isEmpty()) {
            throw new IllegalArgumentException(owner + ": no smithing recipe makes " + output);
        }
        // Each call creates a new empty text page, so its identity can be matched later by
        // smithing.
        LegacyObject page = runtime.accessor(TcBookAccessors.TextPages.class).text("");
        // The stored list is an unmodifiable copy, so the recipes returned by smithing cannot be
        // changed through it.
        SMITHING_PAGES.add(new SmithingPage(owner, page, List.copyOf(matches)));
        return page;
    }

    /**
     * Returns the smithing recipes recorded for this exact page object, or an empty list for null
     * or any other page.
     */
    public static List<TcSmithingRecipes.Recipe> smithing(LegacyRuntime runtime,
                                                          LegacyObject page) {
        if (page == null) {
            return List.of();
        }
        // Compares by the runtime's sameness check, so an equal but separate page object does not
        // match.
        for (SmithingPage candidate : SMITHING_PAGES) {
            if (runtime.values().same(candidate.page(), page)) {
                return candidate.recipes();
            }
        }
        return List.of();
    }

    /**
     * Removes both kinds of page record for one research key; other keys' records stay.
     */
    private static void forget(String owner) {
        DISPLAYED.removeIf(entry -> entry.owner().equals(owner));
        SMITHING_PAGES.removeIf(entry -> entry.owner().equals(owner));
    }

    // ------------------------------------------------------------ internals

    private static final class Reader {
        private final LegacyRuntime runtime;
        /**
         * Page-type markers used to classify pages; fetched once in the constructor and reused for
         * every page this reader reads.
         */
        private final TcBookAccessors.PageTypes types;

        Reader(LegacyRuntime runtime) {
            this.runtime = runtime;
            this.types = runtime.accessor(TcBookAccessors.PageTypes.class);
        }

        /**
         * Reads every research in one category, skips those that fail, and sorts the rest by row,
         * then column, then key.
         */
        TcResearchCategory category(String key, LegacyObject source) {
            TcBookAccessors.CategoryList binding = runtime.accessor(
                    TcBookAccessors.CategoryList.class, source);
            List<TcResearchEntry> entries = new ArrayList<>();
            // The category's research map is walked through its values only; the keys are not
            // used.
            for (Object item : runtime.values().map(binding.research()).values()) {
                try {
                    entries.add(entry((LegacyObject) item));
                } catch (RuntimeException unreadable) {
                    // Skip an unreadable entry; the valid neighbouring research remains.
                }
            }
            // Sorting makes the order stable whatever the live map order: entries at row 0 come
            // before row 1, and two entries at the same cell are ordered by key.
            entries.sort(Comparator.comparingInt(TcResearchEntry::row)
                    .thenComparingInt(TcResearchEntry::column)
                    .thenComparing(TcResearchEntry::key));
            // A missing icon or background becomes an empty string through location.
            return new TcResearchCategory(key, location(binding.icon()),
                    location(binding.background()), entries);
        }

        /**
         * Builds an immutable entry from one live research, reading flags, triggers, pages, warp
         * and both aspect sets.
         */
        TcResearchEntry entry(LegacyObject source) {
            TcBookAccessors.Research binding =
                    runtime.accessor(TcBookAccessors.Research.class, source);
            // Each live boolean adds its flag, so an entry can carry any mix of flags, including
            // none.
            EnumSet<TcResearchEntry.Flag> flags = EnumSet.noneOf(TcResearchEntry.Flag.class);
            if (binding.special()) flags.add(TcResearchEntry.Flag.SPECIAL);
            if (binding.secondary()) flags.add(TcResearchEntry.Flag.SECONDARY);
            if (binding.round()) flags.add(TcResearchEntry.Flag.ROUND);
            if (binding.stub()) flags.add(TcResearchEntry.Flag.STUB);
            if (binding.virtual()) flags.add(TcResearchEntry.Flag.VIRTUAL);
            if (binding.concealed()) flags.add(TcResearchEntry.Flag.CONCEALED);
            if (binding.hidden()) flags.add(TcResearchEntry.Flag.HIDDEN);
            if (binding.lost()) flags.add(TcResearchEntry.Flag.LOST);
            if (binding.autoUnlock()) flags.add(TcResearchEntry.Flag.AUTO_UNLOCK);
            List<LegacyStack> itemTriggers = new ArrayList<>();
            // Null arrays and null elements are skipped; each remaining trigger stack is
            // snapshotted.
            LegacyObject[] sourceTriggers = binding.itemTriggers();
            if (sourceTriggers != null) {
                for (LegacyObject value : sourceTriggers) {
                    if (value != null) {
                        itemTriggers.add(runtime.snapshot(value));
                    }
                }
            }
            List<String> aspectTriggers = new ArrayList<>();
            LegacyObject[] sourceAspects = binding.aspectTriggers();
            if (sourceAspects != null) {
                for (LegacyObject value : sourceAspects) {
                    if (value != null) {
                        aspectTriggers.add(tag(value));
                    }
                }
            }
            // Pages keep their live order; one unreadable page becomes an Unsupported page instead
            // of failing the whole entry.
            List<TcResearchPage> pages = new ArrayList<>();
            LegacyObject[] sourcePages = binding.pages();
            if (sourcePages != null) {
                for (LegacyObject value : sourcePages) {
                    if (value != null) {
                        try {
                            pages.add(page(value));
                        } catch (RuntimeException unreadable) {
                            // Keep the entry reachable and visibly incompatible.
                            pages.add(new TcResearchPage.Unsupported("unreadable"));
                        }
                    }
                }
            }
            // A failure from the warp accessor reads as 0, so entries stay readable without warp
            // data.
            int warp;
            try {
                warp = runtime.accessor(TcBookAccessors.Warp.class).get(binding.key());
            } catch (RuntimeException unavailable) {
                warp = 0;
            }
            LegacyObject display = binding.iconItem();
            Map<String, Integer> visible = aspects(binding.tags());
            // Note aspects default to the visible aspects and are replaced only when a separate
            // non-null list can be read.
            Map<String, Integer> notes = visible;
            try {
                LegacyObject separate = runtime.accessor(
                        TcBookAccessors.ResearchNoteAspects.class, source).get();
                if (separate != null) {
                    notes = aspects(separate);
                }
            } catch (RuntimeException noSeparateNotes) {
                // No separate note aspects; use the research tags.
            }
            // A missing icon item stays null, while a missing icon texture becomes an empty string
            // through location.
            return new TcResearchEntry(binding.key(), binding.category(), binding.column(),
                    binding.row(), binding.complexity(),
                    display == null ? null : runtime.snapshot(display),
                    location(binding.iconResource()), visible,
                    strings(binding.parents()), strings(binding.parentsHidden()),
                    strings(binding.siblings()), flags, itemTriggers,
                    strings(binding.entityTriggers()), aspectTriggers, warp, pages, notes);
        }

        /**
         * Maps one live page to a page record by comparing its type with the known page-type
         * markers; types it cannot show become Unsupported with a short reason.
         */
        TcResearchPage page(LegacyObject source) {
            List<TcSmithingRecipes.Recipe> smithing = TcThaumonomicon.smithing(runtime, source);
            if (!smithing.isEmpty()) {
                return new TcResearchPage.Smithing(smithing);
            }
            TcBookAccessors.Page binding =
                    runtime.accessor(TcBookAccessors.Page.class, source);
            LegacyObject type = binding.type();
            LegacyValues values = runtime.values();
            // Page types are compared by sameness with the markers, so each branch matches exactly
            // one type.
            if (values.same(type, types.text())) {
                return new TcResearchPage.Text(binding.text(), "");
            }
            if (values.same(type, types.concealed())) {
                return new TcResearchPage.Text(binding.text(), binding.research());
            }
            if (values.same(type, types.image())) {
                return new TcResearchPage.Image(location(binding.image()), binding.text());
            }
            if (values.same(type, types.aspects())) {
                return new TcResearchPage.Aspects(aspects(binding.aspects()));
            }
            // Arcane, crucible and infusion pages share one branch because the recipe reader
            // handles each type.
            if (values.same(type, types.arcane()) || values.same(type, types.crucible())
                    || values.same(type, types.infusion())) {
                // Display recipes built from extra crucible formulas map back to
                // their formula; every other recipe is read directly.
                List<TcRecipe> shown = new ArrayList<>();
                // A page can hold one recipe or an array of them; each is either mapped back to
                // its extra formula or read directly.
                for (LegacyObject original : elements(binding.recipe())) {
                    TcRecipe extra = TcThaumonomicon.displayed(runtime, original);
                    if (extra != null) {
                        shown.add(extra);
                    } else {
                        shown.addAll(TcRecipes.read(runtime, original));
                    }
                }
                return shown.isEmpty() ? new TcResearchPage.Unsupported("recipe")
                        : new TcResearchPage.Recipes(shown);
            }
            if (values.same(type, types.crafting())) {
                // The recipe field holds either one recipe or an array of them.
                List<TcResearchPage.Grid> grids = new ArrayList<>();
                // Recipes of types grid does not know give null and are left out; a page with none
                // left becomes Unsupported("crafting").
                for (LegacyObject recipe : elements(binding.recipe())) {
                    TcResearchPage.Grid grid = grid(recipe);
                    if (grid != null) {
                        grids.add(grid);
                    }
                }
                return grids.isEmpty() ? new TcResearchPage.Unsupported("crafting")
                        : new TcResearchPage.Crafting(grids);
            }
            // The input comes from the recipe field and the output from its own field; both must
            // be present.
            if (values.same(type, types.smelting())) {
                LegacyObject input = binding.recipe();
                LegacyObject output = binding.output();
                return input != null && output != null
                        ? new TcResearchPage.Smelting(runtime.snapshot(input), runtime.snapshot(output))
                        : new TcResearchPage.Unsupported("smelting");
            }
            // Compound and enchantment pages are recognised but not converted, so they keep their
            // own reason text.
            if (values.same(type, types.compound())) {
                return new TcResearchPage.Unsupported("compound");
            }
            if (values.same(type, types.enchantment())) {
                return new TcResearchPage.Unsupported("infusion_enchantment");
            }
            return new TcResearchPage.Unsupported("unknown");
        }

        /** Returns the value itself, or every element when it is an array. */
        List<LegacyObject> elements(LegacyObject field) {
            // Null gives an empty list, so callers can loop without a check.
            if (field == null) {
                return List.of();
            }
            // Array types show either as a descriptor starting with "[" or as a name ending with
            // "[]"; any other type is one recipe.
            String type = field.typeName();
            if (!type.startsWith("[") && !type.endsWith("[]")) {
                return List.of(field);
            }
            List<LegacyObject> result = new ArrayList<>();
            // Elements that are null or not objects are left out, so the result can be shorter
            // than the array.
            for (int index = 0; index < runtime.values().length(field); index++) {
                if (runtime.values().get(field, index) instanceof LegacyObject value) {
                    result.add(value);
                }
            }
            return result;
        }

        /**
         * Builds a grid for the four known vanilla and ore dictionary recipe types; a null output
         * or any other type gives null.
         */
        TcResearchPage.Grid grid(LegacyObject source) {
            // Read the output through the common recipe accessor.
            LegacyObject output = runtime.accessor(TcBookAccessors.Recipe.class, source).output();
            if (output == null) {
                return null;
            }
            LegacyStack result = runtime.snapshot(output);
            // The switch goes by exact runtime type name, so subclasses of these recipe types give
            // null.
            return switch (source.typeName()) {
                case "net.minecraft.item.crafting.ShapedRecipes" -> {
                    TcBookAccessors.ShapedVanilla shaped =
                            runtime.accessor(TcBookAccessors.ShapedVanilla.class, source);
                    yield new TcResearchPage.Grid(shaped.width(), shaped.height(),
                            slots(Arrays.asList(shaped.inputs())), result, false);
                }
                case "net.minecraftforge.oredict.ShapedOreRecipe" -> {
                    TcBookAccessors.ShapedOre shaped =
                            runtime.accessor(TcBookAccessors.ShapedOre.class, source);
                    yield new TcResearchPage.Grid(shaped.width(), shaped.height(),
                            slots(Arrays.asList(shaped.inputs())), result, false);
                }
                case "net.minecraft.item.crafting.ShapelessRecipes" ->
                        shapeless(runtime.values().list(runtime.accessor(
                                TcBookAccessors.ShapelessVanilla.class, source).inputs()), result);
                case "net.minecraftforge.oredict.ShapelessOreRecipe" ->
                        shapeless(runtime.values().list(runtime.accessor(
                                TcBookAccessors.ShapelessOre.class, source).inputs()), result);
                default -> null;
            };
        }

        /**
         * For example, four inputs give a grid 4 wide and 1 high, marked shapeless; ten inputs
         * give null.
         */
        TcResearchPage.Grid shapeless(List<Object> inputs, LegacyStack result) {
            // Shapeless inputs are laid out in one row; empty recipes and those
            // with more than nine inputs give null.
            if (inputs.isEmpty() || inputs.size() > 9) {
                return null;
            }
            return new TcResearchPage.Grid(inputs.size(), 1, slots(inputs), result, true);
        }

        /**
         * Gives one choice list per input slot in input order, so slot positions line up with the
         * grid cells.
         */
        List<List<LegacyStack>> slots(List<?> inputs) {
            List<List<LegacyStack>> slots = new ArrayList<>();
            for (Object input : inputs) {
                // Empty slots and values that are not objects become an empty choice list, keeping
                // later slots in place.
                if (!(input instanceof LegacyObject value)) {
                    slots.add(List.of());
                    continue;
                }
                // A plain stack is a slot with exactly one choice.
                if (runtime.values().isInstance(value, "net.minecraft.item.ItemStack")) {
                    slots.add(List.of(runtime.snapshot(value)));
                    continue;
                }
                List<LegacyStack> choices = new ArrayList<>();
                // List inputs, such as ore dictionary entries, give every stack in the list as a
                // choice; other input types leave the slot empty.
                if (runtime.values().isInstance(value, "java.util.List")) {
                    for (Object choice : runtime.values().list(value)) {
                        if (choice instanceof LegacyObject stack
                                && runtime.values().isInstance(stack, "net.minecraft.item.ItemStack")) {
                            choices.add(runtime.snapshot(stack));
                        }
                    }
                }
                slots.add(choices);
            }
            return slots;
        }

        /**
         * Reads a live aspect list into tag-to-amount pairs in array order; a null source gives an
         * empty map.
         */
        Map<String, Integer> aspects(LegacyObject source) {
            LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
            if (source == null) {
                return result;
            }
            TcAspectAccessors.Aspects aspects =
                    runtime.accessor(TcAspectAccessors.Aspects.class, source);
            LegacyObject[] values = aspects.values();
            if (values != null) {
                for (LegacyObject value : values) {
                    if (value != null) {
                        // If two aspects give the same tag, the later amount replaces the earlier
                        // one.
                        result.put(tag(value), aspects.amount(value));
                    }
                }
            }
            return result;
        }

        /**
         * Returns the aspect's tag string through the aspect accessor.
         */
        String tag(LegacyObject aspect) {
            return runtime.accessor(TcAspectAccessors.Aspect.class, aspect).tag();
        }

        /**
         * Null gives an empty string; any other resource gives "namespace:path", the same form
         * resource parses.
         */
        String location(LegacyObject resource) {
            if (resource == null) {
                return "";
            }
            TcAspectAccessors.Resource value =
                    runtime.accessor(TcAspectAccessors.Resource.class, resource);
            return value.namespace() + ":" + value.path();
        }

        /**
         * Null arrays give an empty list and null elements are dropped; the result cannot be
         * modified.
         */
        static List<String> strings(String[] values) {
            if (values == null) {
                return List.of();
            }
            return Arrays.stream(values).filter(Objects::nonNull).toList();
        }
    }
}
