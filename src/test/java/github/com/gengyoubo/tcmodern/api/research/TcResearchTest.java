/*
 * Research categories and entries registered, read, translated and removed through
 * TcThaumonomicon, and players' progress completed, revoked and listed through TcResearch.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import github.com.gengyoubo.tcmodern.api.recipe.TcExtraCrucibleRecipes;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeDefinition;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeRegistrar;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcResearchDefinition.Page;
import github.com.gengyoubo.tcmodern.api.research.TcResearchDefinition.RecipeKind;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry.Flag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every test starts from a book holding only CATEGORY, because `category()` runs before each test.
 */
class TcResearchTest extends RuntimeTest {

    private static final String CATEGORY = "TCMODTEST";
    private static final String ICON = "tcmodtest:textures/r.png";

    @BeforeEach
    void category() {
        // The null third argument is expected to read back as Thaumcraft's default research
        // background; `researchJob` checks this.
        TcThaumonomicon.registerCategory(runtime, new TcResearchDefinition.Category(CATEGORY, "tcmodtest:textures/cat.png", null));
    }

    /**
     * Builds a 17-argument definition with complexity 2, no icon item, and empty parents, hidden
     * parents, siblings and item, entity and aspect triggers; unlike the 18-argument form used in
     * `researchJob`, it has no trailing note-aspect map.
     */
    private static TcResearchDefinition entry(String key, String category, int column, int row, String icon,
                                              Map<String, Integer> aspects, Set<Flag> flags, int warp, List<Page> pages) {
        return new TcResearchDefinition(key, category, column, row, 2, null, icon, aspects, List.of(), List.of(),
                List.of(), flags, List.of(), List.of(), List.of(), warp, pages);
    }

    /** Registers an entry whose links are parents, then hidden parents, then siblings, split by "|". */
    private void register(String key, int column, String links) {
        // Padding with "| | " gives at least three parts, and `limit(3)` drops the rest. For
        // example, "|E" becomes "|E| | " and splits to ["", "E", " "], which gives no parents,
        // hidden parent E and no siblings. Blank parts become empty lists; the others are trimmed
        // and split on single spaces.
        List<List<String>> parts = Arrays.stream((links + "| | ").split("\\|", -1)).limit(3)
                .map(part -> part.isBlank() ? List.<String>of() : List.of(part.trim().split(" "))).toList();
        // Every helper entry sits in row 0 at the given column, costs aer 2 and ignis 1, and has
        // no flags, so only the column keeps entries from sharing a cell.
        TcThaumonomicon.register(runtime, new TcResearchDefinition(key, CATEGORY, column, 0, 2, null, ICON,
                Map.of("aer", 2, "ignis", 1), parts.get(0), parts.get(1), parts.get(2), Set.of(), List.of(),
                List.of(), List.of(), 0, List.of()));
    }

    @Test
    void researchJob() {
        // ADVANCED is registered before its parent BASICS, and it gives an icon item instead of an
        // icon path.
        TcThaumonomicon.register(runtime, new TcResearchDefinition("ADVANCED", CATEGORY, 2, 1, 3, stack("minecraft:book"), null,
                Map.of("aer", 2, "ignis", 1), List.of("BASICS"), List.of(), List.of(), Set.of(Flag.ROUND, Flag.HIDDEN),
                List.of(stack("minecraft:paper")), List.of("Pig"), List.of("ordo"), 3, List.of(), Map.of("aer", 1, "ordo", 1)));
        TcThaumonomicon.register(runtime, entry("BASICS", CATEGORY, 0, 0, ICON, Map.of("aer", 1), Set.of(), 0, List.of()));
        runtime.languages().override("en_us", Map.of("tc.research_name.ADVANCED", "Advanced Studies"));

        // BASICS is expected first despite being registered second, and it reads back with
        // AUTO_UNLOCK although it was registered with no flags.
        TcResearchCategory category = TcThaumonomicon.snapshot(runtime).get(0);
        assertEquals(List.of(CATEGORY, "tcmodtest:textures/cat.png", "thaumcraft:textures/gui/gui_researchback.png"),
                List.of(category.key(), category.icon(), category.background()));
        assertEquals(List.of("BASICS", "ADVANCED"), category.entries().stream().map(TcResearchEntry::key).toList());
        assertEquals(Set.of(Flag.AUTO_UNLOCK), category.entries().get(0).flags());
        TcResearchEntry advanced = TcThaumonomicon.find(runtime, "ADVANCED").orElseThrow();
        assertEquals(category.entries().get(1), advanced);
        assertEquals(List.of(2, 1, 3, 3), List.of(advanced.column(), advanced.row(), advanced.complexity(), advanced.warp()));
        assertEquals(List.of(stack("minecraft:book"), List.of("BASICS"), Map.of("aer", 2, "ignis", 1), Map.of("aer", 1, "ordo", 1)),
                List.of(advanced.iconItem(), advanced.parents(), advanced.aspects(), advanced.noteAspects()));
        assertEquals(List.of(List.of(stack("minecraft:paper")), List.of("Pig"), List.of("ordo"), Set.of(Flag.ROUND, Flag.HIDDEN)),
                List.of(advanced.itemTriggers(), advanced.entityTriggers(), advanced.aspectTriggers(), advanced.flags()));
        assertEquals("Advanced Studies", TcThaumonomicon.name(runtime, "ADVANCED"));
        assertEquals("tc.research_name.BASICS", TcThaumonomicon.name(runtime, "BASICS"));

        // Completing ADVANCED returns 2 because its parent BASICS is completed with it.
        assertEquals(2, TcResearch.complete(runtime, "Alice", "ADVANCED"));
        assertTrue(TcResearch.isComplete(runtime, "Alice", "BASICS"));
        assertEquals(List.of("ADVANCED", "BASICS"), TcResearch.keys(runtime));
        // Revoking ADVANCED counts 1 and does not take back BASICS, which was completed along with
        // it.
        assertEquals(1, TcResearch.revoke(runtime, "Alice", List.of("ADVANCED")));
        assertEquals(Set.of("BASICS"), TcThaumonomicon.completed(runtime, "Alice"));

        // Warp given at registration lands in the same Warp table that TcRegistrations writes to,
        // and unregistering clears it to 0.
        var warp = runtime.accessor(TcBookAccessors.Warp.class);
        assertEquals(3, warp.get("ADVANCED"));
        // Unregistering reports whether anything was removed, so a second call on the same key
        // returns false; the same holds for categories below.
        assertTrue(TcThaumonomicon.unregister(runtime, "ADVANCED"));
        assertFalse(TcThaumonomicon.unregister(runtime, "ADVANCED"));
        assertEquals(List.of(Optional.empty(), 0), List.of(TcThaumonomicon.find(runtime, "ADVANCED"), warp.get("ADVANCED")));
        assertTrue(TcThaumonomicon.unregisterCategory(runtime, CATEGORY));
        assertFalse(TcThaumonomicon.unregisterCategory(runtime, CATEGORY));
        // Dropping the category also leaves no research keys behind.
        assertEquals(List.of(List.of(), List.of()), List.of(TcThaumonomicon.snapshot(runtime), TcResearch.keys(runtime)));
    }

    @Test
    void registerRefusesBadEntriesAndLeavesTheBookUnchanged() {
        // Virtual entries take no grid cell, so they neither block nor are blocked by visible ones.
        TcThaumonomicon.register(runtime, entry("HIDDENROOT", CATEGORY, 0, 0, null, Map.of(), Set.of(Flag.VIRTUAL), 0, List.of()));
        // BASICS takes cell 0,0 between the two virtual entries in that same cell.
        register("BASICS", 0, "");
        TcThaumonomicon.register(runtime, entry("HIDDENLEAF", CATEGORY, 0, 0, null, Map.of(), Set.of(Flag.VIRTUAL), 0, List.of()));
        TcThaumonomicon.register(runtime, entry("BELOW", CATEGORY, 0, 1, ICON, Map.of(), Set.of(), 0, List.of()));
        // Keys are captured before the refused calls so the test can show that none of them
        // changed the book.
        var keys = TcResearch.keys(runtime);
        assertThrows(IllegalArgumentException.class, () -> TcThaumonomicon.registerCategory(runtime,
                new TcResearchDefinition.Category(CATEGORY, "tcmodtest:textures/cat.png", null)));
        // A second category with a bare "cat.png" icon is refused, unlike the namespaced icon in
        // `category()`.
        assertThrows(IllegalArgumentException.class, () -> TcThaumonomicon.registerCategory(runtime,
                new TcResearchDefinition.Category("OTHER", "cat.png", null)));
        var star = List.<Page>of(new TcResearchDefinition.Recipe(RecipeKind.ARCANE, stack("minecraft:nether_star")));
        // In order: an unknown category, a duplicate key, the cell 0,0 already held by BASICS, the
        // aspect frigus, an arcane page for a nether star, and an icon path with no namespace.
        for (var bad : List.of(entry("LOST", "NOCATEGORY", 5, 5, ICON, Map.of(), Set.of(), 0, List.of()),
                entry("BASICS", CATEGORY, 4, 4, ICON, Map.of(), Set.of(), 0, List.of()),
                entry("OVERLAP", CATEGORY, 0, 0, ICON, Map.of(), Set.of(), 0, List.of()),
                entry("COLD", CATEGORY, 1, 1, ICON, Map.of("frigus", 1), Set.of(), 0, List.of()),
                entry("STAR", CATEGORY, 1, 1, ICON, Map.of(), Set.of(), 0, star),
                entry("NOICON", CATEGORY, 1, 1, "noicon.png", Map.of(), Set.of(), 0, List.of()))) {
            // `bad::key` supplies the failure message, so an accepted entry is reported by its
            // key.
            assertThrows(IllegalArgumentException.class, () -> TcThaumonomicon.register(runtime, bad), bad::key);
        }
        assertEquals(keys, TcResearch.keys(runtime));
        assertEquals(List.of(CATEGORY), TcThaumonomicon.snapshot(runtime).stream().map(TcResearchCategory::key).toList());
        // The virtual entry registered after BASICS in the same cell is still present and still
        // flagged.
        assertTrue(TcThaumonomicon.find(runtime, "HIDDENLEAF").orElseThrow().has(Flag.VIRTUAL));
    }

    @Test
    void pagesReadBackAsRegistered() throws Exception {
        register("BASICS", 0, "");
        // A real crucible recipe under BASICS turns stone plus aer 2 into a nether star; it is
        // read back from the recipe snapshot as `registered`, for comparison with the wildcard
        // crucible page.
        TcRecipeRegistrar.register(runtime, new TcRecipeDefinition.Crucible("BASICS",
                new TcRecipeDefinition.Ingredient.Item(stack("minecraft:stone")), Map.of("aer", 2), stack("minecraft:nether_star")));
        TcRecipe registered = TcRecipes.snapshot(runtime).recipes().stream()
                .filter(recipe -> recipe.kind() == TcRecipe.Kind.CRUCIBLE).findFirst().orElseThrow();
        // `formula` is never added to the crucible list; it reaches the book only through the
        // extra crucible provider below.
        TcRecipe formula = new TcRecipe(TcRecipe.Kind.CRUCIBLE, "BASICS", 1, 1, List.of(List.of(stack("minecraft:paper"))),
                stack("minecraft:book"), List.of(new TcRecipe.AspectCost("ordo", 0, 4)), 0);
        var smithing = new TcSmithingRecipes.Recipe(List.of(stack("minecraft:paper")), List.of(stack("minecraft:book")),
                List.of(stack("minecraft:leather")), stack("minecraft:chest"));
        // Both providers are registered under "tcmodtest" and closed when the block ends;
        // registration and read-back both happen inside the block, while they are still
        // registered.
        try (AutoCloseable extra = TcExtraCrucibleRecipes.register("tcmodtest", r -> List.of(formula));
             AutoCloseable smiths = TcSmithingRecipes.register("tcmodtest", r -> List.of(smithing))) {
            // Expected mapping: a null concealing key reads back as ""; the wildcard nether-star
            // crucible page finds `registered`; the book crucible page finds `formula`; the chest
            // smithing page finds `smithing`; the stick crafting page becomes a 1x2 grid of
            // wildcard planks that makes 4 sticks; and smelting iron ore pairs it with an iron
            // ingot.
            TcThaumonomicon.register(runtime, entry("PAGES", CATEGORY, 1, 0, ICON, Map.of(), Set.of(), 0, List.of(
                    new TcResearchDefinition.Text("tc.page.plain", null),
                    new TcResearchDefinition.Text("tc.page.concealed", "BASICS"),
                    new TcResearchDefinition.Image("tcmodtest:textures/pic.png", "caption"),
                    new TcResearchDefinition.Aspects(Map.of("aer", 3)),
                    new TcResearchDefinition.Recipe(RecipeKind.CRUCIBLE,
                            new LegacyStack("minecraft:nether_star", TcThaumonomicon.WILDCARD, 1, "")),
                    new TcResearchDefinition.Recipe(RecipeKind.CRUCIBLE, stack("minecraft:book")),
                    new TcResearchDefinition.Recipe(RecipeKind.SMITHING, stack("minecraft:chest")),
                    new TcResearchDefinition.Recipe(RecipeKind.CRAFTING, stack("minecraft:stick")),
                    new TcResearchDefinition.Smelting(stack("minecraft:iron_ore")))));
            var planks = List.of(new LegacyStack("minecraft:planks", TcThaumonomicon.WILDCARD, 1, ""));
            assertEquals(List.of(new TcResearchPage.Text("tc.page.plain", ""),
                            new TcResearchPage.Text("tc.page.concealed", "BASICS"),
                            new TcResearchPage.Image("tcmodtest:textures/pic.png", "caption"),
                            new TcResearchPage.Aspects(Map.of("aer", 3)),
                            new TcResearchPage.Recipes(List.of(registered)),
                            new TcResearchPage.Recipes(List.of(formula)),
                            new TcResearchPage.Smithing(List.of(smithing)),
                            new TcResearchPage.Crafting(List.of(new TcResearchPage.Grid(1, 2, List.of(planks, planks),
                                    new LegacyStack("minecraft:stick", 0, 4, ""), false))),
                            new TcResearchPage.Smelting(stack("minecraft:iron_ore"), stack("minecraft:iron_ingot"))),
                    TcThaumonomicon.find(runtime, "PAGES").orElseThrow().pages());
        }
    }

    @Test
    void completeFollowsParentsHiddenParentsAndSiblings() {
        // A has parents B, C and the unregistered GHOST; B has parent D; C has hidden parent E; E
        // has sibling F; G is unlinked.
        register("A", 0, "B C GHOST");
        register("B", 1, "D");
        register("C", 2, "|E");
        register("D", 3, "");
        register("E", 4, "||F");
        register("F", 5, "");
        register("G", 6, "");
        // Only B counts: null and the unknown GHOST are skipped, and `completeOnly` does not pull
        // in B's parent D.
        assertEquals(1, TcResearch.completeOnly(runtime, "Alice", Arrays.asList("B", null, "GHOST")));
        assertFalse(TcResearch.isComplete(runtime, "Alice", "D"));
        // A, C, E (hidden parent of C), F (sibling of E) and D (parent of the completed B).
        assertEquals(5, TcResearch.complete(runtime, "Alice", "A"));
        // Re-completing counts 0, because only research not yet completed is counted.
        assertEquals(0, TcResearch.complete(runtime, "Alice", "A"));
        assertFalse(TcResearch.isComplete(runtime, "Bob", "A"));
        // `complete` refuses an unknown key, whereas `completeOnly` skipped it.
        assertThrows(IllegalArgumentException.class, () -> TcResearch.complete(runtime, "Alice", "GHOST"));
        // A to F are already done for Alice, so only G remains; Bob has none, so all 7 are
        // counted.
        assertEquals(1, TcResearch.completeAll(runtime, "Alice"));
        assertEquals(7, TcResearch.completeAll(runtime, "Bob"));
    }

    @Test
    void revokeCountsPlainKeysAndDropsTheirAtForms() {
        register("A", 0, "");
        register("B", 1, "");
        TcResearch.completeOnly(runtime, "Alice", List.of("A", "B"));
        var completed = runtime.accessor(TcBookAccessors.Progress.class).completed("Alice");
        // Adds "@"-prefixed forms straight into Alice's completed list, bypassing TcResearch.
        runtime.values().add(completed, "@A");
        runtime.values().add(completed, "@B");
        // Revoking "A" counts 1 and also drops "@A"; revoking "@B" removes "@B" without counting
        // it; the remaining list is just ["B"].
        assertEquals(new TcResearch.Revocation(1, List.of("B")), TcResearch.revokeAndSnapshot(runtime, "Alice", List.of("A", "@B")));
        assertEquals(0, TcResearch.revoke(runtime, "Alice", List.of("A")));
    }
}
