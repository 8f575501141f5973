/*
 * Keeps a process-wide, ordered set of smithing recipe providers keyed by owner, and collects
 * their recipes on demand. register adds or replaces a provider and returns a handle that removes
 * it. all copies the providers under the class lock, then calls each provider outside the lock.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Public registry of smithing recipe providers. */
public final class TcSmithingRecipes {
  public record Recipe(
      List<LegacyStack> template, List<LegacyStack> base, List<LegacyStack> addition,
      LegacyStack output) {
    public Recipe {
      // The lists are copied so the record cannot change after construction. Each of the three
      // slots must hold at least one stack.
      template = List.copyOf(template);
      base = List.copyOf(base);
      addition = List.copyOf(addition);
      Objects.requireNonNull(output);
      if (template.isEmpty() || base.isEmpty() || addition.isEmpty()) {
        throw new IllegalArgumentException(
            "Every smithing slot needs an item");
      }
    }
  }

  private static final Map<String, Function<LegacyRuntime, List<Recipe>>> PROVIDERS =
      new LinkedHashMap<>();

  private TcSmithingRecipes() {}

  public static synchronized AutoCloseable register(
      String owner, Function<LegacyRuntime, List<Recipe>> recipes) {
    if (owner == null || owner.isBlank()) {
      throw new IllegalArgumentException("Blank provider owner");
    }
    if (recipes == null) {
      throw new IllegalArgumentException("Null provider");
    }
    // Registering an existing owner replaces its provider but keeps the owner's original position
    // in iteration order.
    PROVIDERS.put(owner, recipes);
    return () -> {
      synchronized (TcSmithingRecipes.class) {
        // Removes the entry only if the owner still maps to this same provider, so an old handle
        // cannot unregister a later replacement.
        PROVIDERS.remove(owner, recipes);
      }
    };
  }

  public static List<Recipe> all(LegacyRuntime runtime) {
    final Map<String, Function<LegacyRuntime, List<Recipe>>> providers;
    synchronized (TcSmithingRecipes.class) {
      providers = new LinkedHashMap<>(PROVIDERS);
    }
    var result = new ArrayList<Recipe>();
    providers.forEach(
        (owner, provider) -> {
          List<Recipe> recipes;
          try {
            recipes = provider.apply(runtime);
          } catch (RuntimeException failure) {
            // A failing provider aborts the whole call with the owner named, and no recipes from
            // any provider are returned.
            throw new IllegalStateException(
                "smithing recipes from " + owner + " failed: " + failure, failure);
          }
          // Null lists and null entries are skipped, and the returned list is unmodifiable.
          if (recipes != null) {
            for (var recipe : recipes) {
              if (recipe != null) result.add(recipe);
            }
          }
        });
    return List.copyOf(result);
  }
}
