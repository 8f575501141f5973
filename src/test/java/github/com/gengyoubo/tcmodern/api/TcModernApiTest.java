/*
 * The availability rule every api job rests on: writes need an open runtime with Thaumcraft
 * loaded and throw otherwise, while snapshots come back empty.
 */
package github.com.gengyoubo.tcmodern.api;

import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.aspect.TcPlayerAspects;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeDefinition;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeRegistrar;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.registration.TcRegistrations;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.api.research.TcResearchDefinition;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.api.wand.TcWandPartRegistrar;
import github.com.gengyoubo.tcmodern.api.wand.TcWandVis;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class TcModernApiTest extends RuntimeTest {

    @Test
    void closedRuntimeRefusesWritesAndGivesEmptyReads() throws Exception {
        AtomicInteger ready = new AtomicInteger();
        // The runtime from RuntimeTest is already open when the listener is added, so whenReady
        // calls it at once and the count is 1 before anything else happens; try-with-resources
        // removes the listener when the block ends.
        try (AutoCloseable listener = TcModernApi.whenReady(opened -> ready.incrementAndGet())) {
            assertEquals(1, ready.get());
            assertSame(runtime, TcModernApi.runtime().orElseThrow());
            // Closing the runtime by hand makes TcModernApi.runtime() empty, while the field still
            // holds the closed runtime for the calls below.
            runtime.close();
            assertTrue(TcModernApi.runtime().isEmpty());

            // Reads on a closed runtime return empty lists, empty snapshots or an empty Optional
            // instead of failing.
            assertEquals(List.of(), TcAspects.snapshot(runtime));
            assertEquals(0, TcRecipes.snapshot(runtime).recipes().size());
            assertEquals(List.of(), TcThaumonomicon.snapshot(runtime));
            assertTrue(TcThaumonomicon.find(runtime, "BASICS").isEmpty());
            assertEquals(List.of(), TcResearch.keys(runtime));
            // Each write throws IllegalStateException, a different type from the
            // IllegalArgumentException used for bad input in the other tests, so callers can tell
            // the two cases apart.
            assertThrows(IllegalStateException.class, () -> TcAspects.register(runtime, "gelum", 1, "aqua", "ordo", "a:b"));
            assertThrows(IllegalStateException.class, () -> TcPlayerAspects.pool(runtime, "Alice", "aer"));
            assertThrows(IllegalStateException.class, () -> TcRegistrations.researchWarp(runtime, "BASICS", 1));
            assertThrows(IllegalStateException.class, () -> TcWandPartRegistrar.rod(runtime, "oak", 1, null, 1, false, null));
            // Not every read is lenient: the wand vis snapshot of a stack throws here like the
            // writes do.
            assertThrows(IllegalStateException.class, () -> TcWandVis.snapshot(runtime, stack("Thaumcraft:WandCasting")));
            assertThrows(IllegalStateException.class, () -> TcRecipeRegistrar.register(runtime, new TcRecipeDefinition.Crucible(
                    "BASICS", new TcRecipeDefinition.Ingredient.Ore("stone"), Map.of("aer", 1), stack("minecraft:book")), Set.of("BASICS")));
            assertThrows(IllegalStateException.class, () -> TcThaumonomicon.registerCategory(runtime,
                    new TcResearchDefinition.Category("CAT", "a:b", null)));
            assertThrows(IllegalStateException.class, () -> TcResearch.complete(runtime, "Alice", "BASICS"));

            // Reopening assigns a new runtime to the field, so the listener fires a second time,
            // and the after-each hook closes this new runtime rather than the one already closed.
            openRuntime();
            assertEquals(2, ready.get());
        }
    }
}
