/*
 * Extra crucible formulas merged from their owners' providers (TcExtraCrucibleRecipes).
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TcExtraCrucibleRecipesTest extends RuntimeTest {

    /**
     * Every formula shares research, one paper input and an ignis cost of 4; only the kind and
     * output vary, so an infusion can be passed off as a crucible entry.
     */
    private static TcRecipe formula(TcRecipe.Kind kind, String output) {
        return new TcRecipe(kind, "ALUMENTUM", 1, 1, List.of(List.of(stack("minecraft:paper"))), stack(output),
                List.of(new TcRecipe.AspectCost("ignis", 0, 4)), 0);
    }

    @Test
    void providersMergeInOwnerOrderAndFailLoudly() throws Exception {
        TcRecipe first = formula(TcRecipe.Kind.CRUCIBLE, "minecraft:book");
        TcRecipe second = formula(TcRecipe.Kind.CRUCIBLE, "minecraft:chest");
        // Each register call returns a handle that removes its provider when closed; b's provider
        // returns null, which contributes nothing.
        AutoCloseable a = TcExtraCrucibleRecipes.register("tcmodtest:a", r -> List.of(first));
        AutoCloseable b = TcExtraCrucibleRecipes.register("tcmodtest:b", r -> null);
        AutoCloseable stale = TcExtraCrucibleRecipes.register("tcmodtest:c", r -> List.of(first));
        // Registering owner c again replaces the provider registered as stale, so the merge gives
        // first from a, then second from c.
        AutoCloseable c = TcExtraCrucibleRecipes.register("tcmodtest:c", r -> List.of(second));
        try {
            assertEquals(List.of(first, second), TcExtraCrucibleRecipes.all(runtime));
            // Closing the replaced handle leaves c's newer provider in place.
            stale.close();
            assertEquals(List.of(first, second), TcExtraCrucibleRecipes.all(runtime));
            try (AutoCloseable bad = TcExtraCrucibleRecipes.register("tcmodtest:bad",
                    r -> List.of(formula(TcRecipe.Kind.INFUSION, "minecraft:book")))) {
                // A provider that yields a non-crucible recipe makes the whole merge throw
                // IllegalStateException instead of skipping it.
                assertThrows(IllegalStateException.class, () -> TcExtraCrucibleRecipes.all(runtime));
            }
            try (AutoCloseable failing = TcExtraCrucibleRecipes.register("tcmodtest:failing", r -> {
                throw new IllegalArgumentException("broken");
            })) {
                // A provider that throws is also reported as IllegalStateException.
                assertThrows(IllegalStateException.class, () -> TcExtraCrucibleRecipes.all(runtime));
            }
            // A blank owner and a null provider are refused when registering.
            assertThrows(IllegalArgumentException.class, () -> TcExtraCrucibleRecipes.register(" ", r -> List.of()));
            assertThrows(IllegalArgumentException.class, () -> TcExtraCrucibleRecipes.register("tcmodtest:d", null));
            a.close();
            assertEquals(List.of(second), TcExtraCrucibleRecipes.all(runtime));
        } finally {
            // a was already closed above, so this second close must be harmless; the finally block
            // removes all providers even if an assertion fails.
            a.close();
            b.close();
            c.close();
        }
        // With every handle closed, the merge is empty again.
        assertEquals(List.of(), TcExtraCrucibleRecipes.all(runtime));
    }
}
