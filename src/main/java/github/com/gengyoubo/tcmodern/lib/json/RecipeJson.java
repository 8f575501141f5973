/*
 * Turns one recipe JSON object into a TcRecipeDefinition, choosing the record by the "type" string
 * and building ingredients and stacks through shared helpers. Every stack goes through item, which
 * enforces the choice between item and legacy_item, the count rule and the metadata rules, and
 * asks the caller's HostItems to build stacks from modern ids. The helper checks turn missing or
 * mistyped members into JsonParseException with a message naming the member, so a caller catches
 * one exception type per document. Nothing is cached; each call reads only its arguments.
 */
package github.com.gengyoubo.tcmodern.lib.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses TC4 recipe JSON into recipe definitions. */
public final class RecipeJson {
    /** Metadata wildcard, written as "metadata": "*" in JSON. */
    static final int WILDCARD = 32767;

    /** Resolves recipe stacks the way the legacy host sees items. */
    public interface HostItems {
        /**
         * Called only for "item" members, never for legacy_item, with nbt null when the JSON has
         * none and count already checked by item.
         */
        LegacyStack stack(String itemId, int count, String nbt);
    }

    private RecipeJson() {}

    /**
     * "research" and "aspects" are read before the type is examined, so every recipe kind needs a
     * research string, and a missing one fails before an unknown type is reported; aspects default
     * to an empty map.
     */
    static TcRecipeDefinition parse(JsonObject json, HostItems items) {
        String kind = string(json, "type");
        String research = string(json, "research");
        Map<String, Integer> aspects = aspects(json);
        return switch (kind) {
            case "tc4modern:arcane_shaped" -> {
                List<String> pattern = new ArrayList<>();
                // Rows are kept as given; their lengths and the symbols they use are not checked
                // against the key map here.
                for (JsonElement row : array(json, "pattern")) {
                    pattern.add(row.getAsString());
                }
                Map<Character, TcRecipeDefinition.Ingredient> keys = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : object(json, "key").entrySet()) {
                    // Each key symbol must be exactly one character because the map is keyed by
                    // char, e.g. "#" is accepted while "##" or "" is rejected.
                    if (entry.getKey().length() != 1) {
                        throw new JsonParseException("Key symbols are single characters: '" + entry.getKey() + "'");
                    }
                    keys.put(entry.getKey().charAt(0), ingredient(entry.getValue(), items));
                }
                // An absent "mirrored" means true; only an explicit false turns mirroring off.
                boolean mirrored = !json.has("mirrored") || json.get("mirrored").getAsBoolean();
                yield new TcRecipeDefinition.ArcaneShaped(
                        research, pattern, keys, aspects, item(object(json, "result"), items, true), mirrored);
            }
            case "tc4modern:arcane_shapeless" -> {
                List<TcRecipeDefinition.Ingredient> ingredients = new ArrayList<>();
                for (JsonElement ingredient : array(json, "ingredients")) {
                    ingredients.add(ingredient(ingredient, items));
                }
                yield new TcRecipeDefinition.ArcaneShapeless(
                        research, ingredients, aspects, item(object(json, "result"), items, true));
            }
            // The catalyst goes through ingredient, so it may be a tag, an ore name or a single
            // item.
            case "tc4modern:crucible" -> new TcRecipeDefinition.Crucible(
                    research, ingredient(member(json, "catalyst"), items), aspects,
                    item(object(json, "result"), items, true));
            case "tc4modern:infusion" -> {
                List<LegacyStack> components = new ArrayList<>();
                for (JsonElement component : array(json, "components")) {
                    // Components are plain input stacks, not ingredients: tag and ore forms are
                    // not accepted here and count must be 1.
                    components.add(item(asObject(component, "component"), items, false));
                }
                // Instability defaults to 0 when omitted.
                int instability = json.has("instability") ? json.get("instability").getAsInt() : 0;
                yield new TcRecipeDefinition.Infusion(
                        research, item(object(json, "input"), items, false), components, aspects,
                        item(object(json, "result"), items, true), instability);
            }
            default -> throw new JsonParseException("Unknown recipe type: " + kind);
        };
    }

    /**
     * Returns an empty map when "aspects" is missing; a present value must be an object whose
     * values read as ints, and LinkedHashMap keeps the JSON order.
     */
    private static Map<String, Integer> aspects(JsonObject json) {
        Map<String, Integer> result = new LinkedHashMap<>();
        if (json.has("aspects")) {
            for (Map.Entry<String, JsonElement> entry : object(json, "aspects").entrySet()) {
                result.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        return result;
    }

    private static TcRecipeDefinition.Ingredient ingredient(JsonElement element, HostItems items) {
        JsonObject json = asObject(element, "ingredient");
        // Checks run in tag, ore, item order: a tag excludes all others, an ore excludes both item
        // forms, and anything else falls through to item, which requires exactly one of item or
        // legacy_item. For example {"ore":"x","tag":"y"} fails at this first check.
        if (json.has("tag")) {
            if (json.has("ore") || json.has("item") || json.has("legacy_item")) {
                throw new JsonParseException("An ingredient must specify exactly one of tag, ore, item or legacy_item");
            }
            return new TcRecipeDefinition.Ingredient.Tag(string(json, "tag"));
        }
        if (json.has("ore")) {
            if (json.has("item") || json.has("legacy_item")) {
                throw new JsonParseException("An ingredient is an ore name or an item, not both");
            }
            return new TcRecipeDefinition.Ingredient.Ore(string(json, "ore"));
        }
        // Item ingredients are input slots, so count must be 1 and the metadata wildcard is
        // allowed.
        return new TcRecipeDefinition.Ingredient.Item(item(json, items, false));
    }

    /** Parses an item stack for callers outside the recipe parser. */
    public static LegacyStack stack(JsonObject json, HostItems items, boolean resultSlot) {
        // Applies the same rules as recipe stacks; resultSlot true permits counts other than 1 and
        // forbids the wildcard.
        return item(json, items, resultSlot);
    }

    private static LegacyStack item(JsonObject json, HostItems items, boolean resultSlot) {
        // Count defaults to 1, and an input slot accepts only 1, e.g. "count": 2 on a component
        // fails while the same value on a result passes.
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (!resultSlot && count != 1) {
            throw new JsonParseException("Inputs are single items; count is only for results");
        }
        String nbt = json.has("nbt") ? json.get("nbt").getAsString() : null;
        // Comparing the two has checks catches both bad cases at once: both present or both
        // absent.
        if (json.has("legacy_item") == json.has("item")) {
            throw new JsonParseException("An item needs exactly one of legacy_item or item");
        }
        if (json.has("item")) {
            if (json.has("metadata")) {
                throw new JsonParseException("metadata belongs to legacy_item; a modern item has its own");
            }
            // Modern ids are handed to HostItems unchanged; any exception it throws propagates
            // without being wrapped.
            return items.stack(string(json, "item"), count, nbt);
        }
        int metadata = 0;
        if (json.has("metadata")) {
            JsonElement value = json.get("metadata");
            // Only the string "*" means the wildcard; any other value is read with getAsInt, and
            // metadata defaults to 0 when absent.
            metadata = value.isJsonPrimitive()
                    && value.getAsJsonPrimitive().isString() && value.getAsString().equals("*")
                    ? WILDCARD : value.getAsInt();
        }
        if (resultSlot && metadata == WILDCARD) {
            throw new JsonParseException("A result cannot use the metadata wildcard");
        }
        // An IllegalArgumentException from the LegacyStack constructor is rewrapped so callers see
        // one exception type, with the original kept as the cause.
        try {
            return new LegacyStack(string(json, "legacy_item"), metadata, count, nbt);
        } catch (IllegalArgumentException failure) {
            throw new JsonParseException(failure.getMessage(), failure);
        }
    }

    /**
     * Reports a missing member separately from a mistyped one, so error messages say which case
     * occurred.
     */
    private static JsonElement member(JsonObject json, String name) {
        if (!json.has(name)) {
            throw new JsonParseException("Missing '" + name + "'");
        }
        return json.get(name);
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = member(json, name);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("'" + name + "' must be a string");
        }
        return element.getAsString();
    }

    private static JsonObject object(JsonObject json, String name) {
        return asObject(member(json, name), name);
    }

    private static JsonObject asObject(JsonElement element, String name) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("'" + name + "' must be an object");
        }
        return element.getAsJsonObject();
    }

    /**
     * Copies the elements into a new list; an empty array yields an empty list, which is not
     * rejected here for pattern, ingredients or components.
     */
    private static List<JsonElement> array(JsonObject json, String name) {
        JsonElement element = member(json, name);
        if (!element.isJsonArray()) {
            throw new JsonParseException("'" + name + "' must be an array");
        }
        List<JsonElement> result = new ArrayList<>();
        element.getAsJsonArray().forEach(result::add);
        return result;
    }
}
