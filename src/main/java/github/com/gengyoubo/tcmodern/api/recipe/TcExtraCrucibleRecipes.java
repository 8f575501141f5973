/*
 * Keeps a process-wide, owner-keyed set of functions that each produce crucible recipes for a
 * LegacyRuntime, and merges their output on demand. register and the handle it returns change the
 * shared map under the class lock, while all copies the map under that lock and then runs every
 * provider outside it.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Registry of extra crucible recipe providers, keyed by owner.
 */
public final class TcExtraCrucibleRecipes {

    /**
     * Insertion-ordered, so all visits owners in first-registration order; registering an owner
     * again replaces its function but keeps its place.
     */
    private static final Map<String, Function<LegacyRuntime, List<TcRecipe>>> PROVIDERS =
            new LinkedHashMap<>();

    private TcExtraCrucibleRecipes() {
    }

    public static synchronized AutoCloseable register(
            String owner, Function<LegacyRuntime, List<TcRecipe>> recipes) {
        if (owner == null || owner.isBlank()) throw new IllegalArgumentException("Blank provider owner");
        if (recipes == null) throw new IllegalArgumentException("Null provider");
        PROVIDERS.put(owner, recipes);
        // The handle removes the entry only while it still maps to this exact function, so closing
        // a stale handle after the owner re-registered leaves the newer provider in place.
        return () -> {
            synchronized (TcExtraCrucibleRecipes.class) {
                PROVIDERS.remove(owner, recipes);
            }
        };
    }

    public static List<TcRecipe> all(LegacyRuntime runtime) {
        Map<String, Function<LegacyRuntime, List<TcRecipe>>> providers;
        synchronized (TcExtraCrucibleRecipes.class) {
            // Providers run after the lock is released, so a provider that registers or closes a
            // handle does not change this pass.
            providers = new LinkedHashMap<>(PROVIDERS);
        }
        var result = new ArrayList<TcRecipe>();
        providers.forEach((owner, provider) -> {
            List<TcRecipe> recipes;
            try {
                recipes = provider.apply(runtime);
            } catch (RuntimeException error) {
                throw new IllegalStateException(
                        "extra crucible recipes from " + owner + " failed: " + error, error);
            }
            // A null list counts as no recipes, but a null or non-crucible element throws and
            // aborts the whole merge, so no partial result is returned.
            if (recipes == null) return;
            for (var recipe : recipes) {
                if (recipe == null || recipe.kind() != TcRecipe.Kind.CRUCIBLE) {
                    throw new IllegalStateException(
                            "extra crucible recipes from " + owner + " include a non-crucible recipe: " + recipe);
                }
                result.add(recipe);
            }
        });
        return List.copyOf(result);
    }

}
