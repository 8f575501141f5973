/*
 * Describes Thaumcraft recipes as immutable values that validate themselves on construction. Any
 * instance that exists therefore has a non-blank research key, positive aspect costs and shape
 * rules for its kind. Each compact constructor copies its collections before checking them, so
 * later changes by the caller cannot alter or bypass a validated recipe. Crucible catalysts accept
 * only stacks and ore names.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Validated definitions of Thaumcraft arcane, crucible and infusion recipes.
 */
public sealed interface TcRecipeDefinition
        permits TcRecipeDefinition.ArcaneShaped, TcRecipeDefinition.ArcaneShapeless,
                TcRecipeDefinition.Crucible, TcRecipeDefinition.Infusion
{
    String research();

    /**
     * Maps each aspect tag to a cost of at least 1, kept unmodifiable and in the caller's
     * iteration order.
     */
    Map<String, Integer> aspects();

    /** An ingredient is exactly one of an item stack, an item tag or an ore dictionary name. */
    sealed interface Ingredient permits Ingredient.Item, Ingredient.Tag, Ingredient.Ore
    {
        record Item(LegacyStack stack) implements Ingredient
        {
            public Item { Objects.requireNonNull(stack); }
        }

        record Tag(String id) implements Ingredient
        {
            public Tag
            {
                // The id must be a lowercase namespace and path joined by one colon:
                // "forge:ingots/iron" passes, while "Forge:iron", "iron" or "a:b:c" throws.
                if (!Objects.requireNonNull(id).matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
                    throw new IllegalArgumentException("Invalid item tag: " + id);
            }
        }

        /** Ore dictionary name. */
        record Ore(String name) implements Ingredient
        {
            public Ore
            {
                if (Objects.requireNonNull(name).isBlank()) throw new IllegalArgumentException("Blank ore dictionary name");
            }
        }
    }

    /** Every non-space pattern symbol needs a key entry, and every key entry must be used. */
    record ArcaneShaped(String research, List<String> pattern, Map<Character, Ingredient> key,
                        Map<String, Integer> aspects, LegacyStack result, boolean mirrored)
            implements TcRecipeDefinition
    {
        public ArcaneShaped
        {
            research = requireResearch(research);
            // Copies come first, so every check below runs on the immutable values the record
            // keeps; List.copyOf and Map.copyOf also reject null elements, keys and values.
            pattern = List.copyOf(pattern);
            key = Map.copyOf(key);
            aspects = requireAspects(aspects);
            Objects.requireNonNull(result);
            if (pattern.isEmpty() || pattern.size() > 3) throw new IllegalArgumentException("Pattern needs 1 to 3 rows");
            // Width comes from row 0 and every row must match it: ["AB","A "] has width 2 and
            // passes, while ["AB","A"] throws.
            int width = pattern.get(0).length();
            if (width < 1 || width > 3 || pattern.stream().anyMatch(row -> row.length() != width))
                throw new IllegalArgumentException("Pattern rows must share a width of 1 to 3");
            if (key.containsKey(' ')) throw new IllegalArgumentException("Space is reserved for empty slots");
            var used = new HashSet<Character>();
            for (String row : pattern) for (char symbol : row.toCharArray()) {
                if (symbol == ' ') continue;
                if (!key.containsKey(symbol)) throw new IllegalArgumentException("Pattern symbol '" + symbol + "' has no key");
                used.add(symbol);
            }
            // A pattern of only spaces, such as ["   "], reaches here with nothing used and
            // throws.
            if (used.isEmpty()) throw new IllegalArgumentException("Pattern has no inputs");
            // With pattern ["AB","A "], key {A, B} passes; an extra unused C throws here, and
            // dropping B fails earlier at the missing-key check.
            if (!used.containsAll(key.keySet()))
                throw new IllegalArgumentException("Key defines symbols the pattern does not use");
        }
    }

    record ArcaneShapeless(String research, List<Ingredient> ingredients,
                           Map<String, Integer> aspects, LegacyStack result) implements TcRecipeDefinition
    {
        public ArcaneShapeless
        {
            research = requireResearch(research);
            ingredients = List.copyOf(ingredients);
            aspects = requireAspects(aspects);
            Objects.requireNonNull(result);
            // At most 9 inputs, the size of a 3 by 3 grid; repeated ingredients are allowed.
            if (ingredients.isEmpty() || ingredients.size() > 9)
                throw new IllegalArgumentException("Shapeless recipes take 1 to 9 inputs");
        }
    }

    record Crucible(String research, Ingredient catalyst, Map<String, Integer> aspects,
                    LegacyStack result) implements TcRecipeDefinition
    {
        public Crucible
        {
            research = requireResearch(research);
            Objects.requireNonNull(catalyst);
            // Rejecting Tag leaves Item or Ore as the only possible catalyst.
            if (catalyst instanceof Ingredient.Tag)
                throw new IllegalArgumentException("Item tags are supported by arcane recipes only");
            aspects = requireAspects(aspects);
            Objects.requireNonNull(result);
            // Only crucible recipes reject an empty aspect map; the individual entries were
            // already checked by requireAspects.
            if (aspects.isEmpty()) throw new IllegalArgumentException("Crucible recipes need aspects");
        }
    }

    record Infusion(String research, LegacyStack input, List<LegacyStack> components,
                    Map<String, Integer> aspects, LegacyStack result, int instability)
            implements TcRecipeDefinition
    {
        public Infusion
        {
            research = requireResearch(research);
            Objects.requireNonNull(input);
            components = List.copyOf(components);
            aspects = requireAspects(aspects);
            Objects.requireNonNull(result);
            if (components.isEmpty()) throw new IllegalArgumentException("Infusion needs at least one component");
            // Zero instability is allowed; only negative values throw.
            if (instability < 0) throw new IllegalArgumentException("Negative instability");
        }
    }

    private static String requireResearch(String research)
    {
        // Null throws NullPointerException with message "research"; blank or whitespace-only keys
        // throw IllegalArgumentException.
        if (Objects.requireNonNull(research, "research").isBlank()) throw new IllegalArgumentException("Blank research key");
        return research;
    }

    private static Map<String, Integer> requireAspects(Map<String, Integer> aspects)
    {
        // The private copy keeps the source's iteration order and is exposed only through an
        // unmodifiable view. For example, {"aqua": 5} is kept, while {"aqua": 0} or a null amount
        // throws and no map is returned.
        var copy = new LinkedHashMap<String, Integer>();
        aspects.forEach((tag, amount) -> {
            if (tag == null || tag.isBlank() || amount == null || amount < 1)
                throw new IllegalArgumentException("Invalid aspect cost " + tag + "=" + amount);
            copy.put(tag, amount);
        });
        return Collections.unmodifiableMap(copy);
    }

}
