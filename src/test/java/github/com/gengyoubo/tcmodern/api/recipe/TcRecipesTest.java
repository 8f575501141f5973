/*
 * Recipe definitions registered through TcRecipeRegistrar and read back through
 * TcRecipes.snapshot, with the wand and sceptre expansion over the registered caps and rods.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeDefinition.Ingredient;
import github.com.gengyoubo.tcmodern.api.wand.TcWandPartRegistrar;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class TcRecipesTest extends RuntimeTest {

    /**
     * Named as pending on every registration, since no research with this key exists.
     */
    private static final String RESEARCH = "TESTRECIPES";

    private void register(TcRecipeDefinition definition) {
        TcRecipeRegistrar.register(runtime, definition, Set.of(RESEARCH));
    }

    /**
     * Finds the recipe by output key and fails unless exactly one matches, with the key as the
     * message.
     */
    private TcRecipe recipe(String outputKey) {
        var found = TcRecipes.snapshot(runtime).recipes().stream()
                .filter(recipe -> recipe.output().key().equals(outputKey)).toList();
        assertEquals(1, found.size(), outputKey);
        return found.get(0);
    }

    /**
     * A LinkedHashMap keeps the snapshot's cost order, so keySet can be checked for order.
     */
    private static Map<String, Integer> costs(TcRecipe recipe) {
        var costs = new LinkedHashMap<String, Integer>();
        recipe.aspects().forEach(cost -> costs.put(cost.tag(), cost.amount()));
        return costs;
    }

    private static Ingredient item(String key) {
        return new Ingredient.Item(stack(key));
    }

    private static List<LegacyStack> one(String key) {
        return List.of(stack(key));
    }

    private static TcRecipeDefinition crucible(Ingredient catalyst, Map<String, Integer> aspects, String result) {
        return new TcRecipeDefinition.Crucible(RESEARCH, catalyst, aspects, stack(result));
    }

    @Test
    void recipesJob() {
        register(new TcRecipeDefinition.ArcaneShaped(RESEARCH, List.of("IS", "S "), Map.of('I', item("minecraft:iron_ingot"),
                'S', new Ingredient.Ore("stickWood")), Map.of("aer", 5), stack("minecraft:nether_star"), false));
        register(new TcRecipeDefinition.ArcaneShapeless(RESEARCH, List.of(item("minecraft:paper"),
                new Ingredient.Ore("plankWood")), Map.of("ordo", 2), stack("minecraft:book")));
        register(crucible(item("minecraft:stone"), Map.of("terra", 3, "aqua", 1), "minecraft:iron_ore"));
        register(new TcRecipeDefinition.Infusion(RESEARCH, stack("minecraft:iron_ingot"), List.of(stack("minecraft:paper"),
                stack("minecraft:leather")), Map.of("praecantatio", 8), stack("minecraft:chest"), 4));

        TcRecipe shaped = recipe("minecraft:nether_star");
        assertEquals(List.of(TcRecipe.Kind.ARCANE_SHAPED, RESEARCH, 2, 2),
                List.of(shaped.kind(), shaped.research(), shaped.width(), shaped.height()));
        assertEquals(List.of(one("minecraft:iron_ingot"), one("minecraft:stick"), one("minecraft:stick"), List.of()),
                shaped.inputs());
        assertEquals(new TcRecipe.AspectCost("aer", 0xf2f07a, 5, "thaumcraft:textures/aspects/aer.png"), shaped.aspects().get(0));

        TcRecipe shapeless = recipe("minecraft:book");
        assertEquals(List.of(TcRecipe.Kind.ARCANE_SHAPELESS, Map.of("ordo", 2)), List.of(shapeless.kind(), costs(shapeless)));
        // The plankWood ore resolves to planks at metadata 32767, the legacy wildcard value.
        assertEquals(List.of(one("minecraft:paper"), List.of(new LegacyStack("minecraft:planks", 32767, 1, ""))),
                shapeless.inputs());

        TcRecipe crucible = recipe("minecraft:iron_ore");
        assertEquals(List.of(TcRecipe.Kind.CRUCIBLE, List.of(one("minecraft:stone")), List.of("aqua", "terra")),
                List.of(crucible.kind(), crucible.inputs(), List.copyOf(costs(crucible).keySet())));

        TcRecipe infusion = recipe("minecraft:chest");
        // The infusion's three inputs are the central item first, then its two components; its
        // instability is the 4 given.
        assertEquals(List.of(TcRecipe.Kind.INFUSION, 3, 4, Map.of("praecantatio", 8)),
                List.of(infusion.kind(), infusion.width(), infusion.instability(), costs(infusion)));
        assertEquals(List.of(one("minecraft:iron_ingot"), one("minecraft:paper"), one("minecraft:leather")), infusion.inputs());
        // No issues means every registered recipe has items in each of its slots.
        assertEquals(List.of(), TcRecipes.snapshot(runtime).issues());
    }

    @Test
    void wandAndSceptreRecipesExpandOverCapsAndRods() {
        // Alone, iron and wood make no wand recipe, only a sceptre costing (int) (1 * 1.5).
        var wands = TcRecipes.snapshot(runtime).recipes();
        assertEquals(1, wands.size());
        TcRecipe sceptre = wands.get(0);
        assertEquals(new LegacyStack("Thaumcraft:WandCasting", 1, 1, "{cap:\"iron\",rod:\"wood\",sceptre:1b}"), sceptre.output());
        assertEquals("SCEPTRE", sceptre.research());
        var cap = one("Thaumcraft:WandCap");
        var charm = List.of(new LegacyStack("Thaumcraft:ItemResource", 15, 1, ""));
        // The 3 × 3 grid reads, row by row: empty, cap, charm; empty, stick, cap; cap, empty,
        // empty. The charm is ItemResource at metadata 15.
        assertEquals(List.of(List.of(), cap, charm, List.of(), one("minecraft:stick"), cap, cap, List.of(), List.of()),
                sceptre.inputs());
        assertEquals(Map.of("aer", 1, "terra", 1, "ignis", 1, "aqua", 1, "ordo", 1, "perditio", 1), costs(sceptre));

        // Parts without an item, and pairs costing nothing, make no recipe.
        TcWandPartRegistrar.rod(runtime, "greatwood", 50, stack("minecraft:planks"), 3, false, null);
        TcWandPartRegistrar.rod(runtime, "bare", 50, null, 3, false, null);
        TcWandPartRegistrar.cap(runtime, "free", 1, List.of(), 1, stack("minecraft:paper"), 0, null);
        var recipes = TcRecipes.snapshot(runtime).recipes();
        // The iron–greatwood wand comes first, then the sceptres: iron–wood, then iron–greatwood.
        assertEquals(List.of("{cap:\"iron\",rod:\"greatwood\"}", "{cap:\"iron\",rod:\"wood\",sceptre:1b}",
                        "{cap:\"iron\",rod:\"greatwood\",sceptre:1b}"),
                recipes.stream().map(recipe -> recipe.output().snbt()).toList());
        TcRecipe wand = recipes.get(0);
        // The wand's metadata is 3, iron's cost of 1 times greatwood's 3; the sceptre's is (int)
        // (3 × 1.5) = 4, which is also the amount of each primal aspect it costs.
        assertEquals(3, wand.output().metadata());
        // Cap, rod and cap run along the diagonal from the top right to the bottom left.
        assertEquals(List.of(List.of(), List.of(), cap, List.of(), one("minecraft:planks"), List.of(), cap, List.of(), List.of()),
                wand.inputs());
        assertEquals(4, recipes.get(2).output().metadata());
        assertEquals(Map.of("aer", 4, "terra", 4, "ignis", 4, "aqua", 4, "ordo", 4, "perditio", 4), costs(recipes.get(2)));
    }

    @Test
    void registrarRefusesBadDefinitionsAndRegistersNothing() {
        int before = TcRecipes.snapshot(runtime).recipes().size();
        var good = crucible(item("minecraft:stone"), Map.of("terra", 3), "minecraft:iron_ore");
        // The research must exist unless it is named as pending.
        assertThrows(IllegalArgumentException.class, () -> TcRecipeRegistrar.register(runtime, good));
        // These cases are an unknown aspect, an unknown input item, an unknown output item and an
        // ore name with no items.
        for (var bad : List.of(crucible(item("minecraft:stone"), Map.of("terra", 3, "frigus", 1), "minecraft:iron_ore"),
                crucible(item("minecraft:nope"), Map.of("terra", 3), "minecraft:iron_ore"),
                crucible(item("minecraft:stone"), Map.of("terra", 3), "minecraft:nope"),
                crucible(new Ingredient.Ore("oreMithril"), Map.of("terra", 3), "minecraft:iron_ore"))) {
            assertThrows(IllegalArgumentException.class, () -> register(bad), bad::toString);
        }
        // The failed calls added nothing, and the good definition adds exactly one recipe.
        assertEquals(before, TcRecipes.snapshot(runtime).recipes().size());
        register(good);
        assertEquals(before + 1, TcRecipes.snapshot(runtime).recipes().size());
    }

    @Test
    void tagSlotsAreFilledByRefreshTags() {
        // A tag ingredient has no items until refreshTags fills it.
        var rod = new Ingredient.Tag("forge:rods/wooden");
        register(new TcRecipeDefinition.ArcaneShaped(RESEARCH, List.of(" R", "P "), Map.of('R', rod, 'P', item("minecraft:paper")),
                Map.of("aer", 1), stack("minecraft:nether_star"), true));
        register(new TcRecipeDefinition.ArcaneShapeless(RESEARCH, List.of(item("minecraft:paper"), rod), Map.of("aer", 1),
                stack("minecraft:book")));
        // An unfilled tag slot has no items, so neither recipe can be shown yet.
        assertEquals(2, TcRecipes.snapshot(runtime).issues().size());
        var rods = List.of(stack("minecraft:stick"), stack("minecraft:leather"));
        // The resolver maps this rod tag to a stick and a leather and gives every other tag an
        // empty list.
        TcRecipeRegistrar.refreshTags(runtime, tag -> tag.equals(rod.id()) ? rods : List.of());
        // The pattern " R" over "P " reads row by row as empty, rods, paper, empty, with both rod
        // items in the one slot.
        assertEquals(List.of(List.of(), rods, one("minecraft:paper"), List.of()), recipe("minecraft:nether_star").inputs());
        // The shapeless inputs keep the order they were given in.
        assertEquals(List.of(one("minecraft:paper"), rods), recipe("minecraft:book").inputs());
    }
}
