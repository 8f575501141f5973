/*
 * Parses one research or category document into a Parsed record, collecting inline translations
 * into a language-to-key-to-text map along the way. parse dispatches on the type string and reads
 * flags, layout, icon, triggers and pages. It uses text to replace multilingual objects with
 * translation keys while filling the shared texts map. Item stacks are built through
 * RecipeJson.stack with the caller's HostItems, so item rules match recipe parsing. Structural
 * problems surface as JsonParseException, including argument errors thrown while the definition is
 * constructed.
 */
package github.com.gengyoubo.tcmodern.lib.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.research.TcResearchDefinition;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/** Parses research and research category JSON. */
public final class ResearchJson {
    private ResearchJson() {}

    /** Either a category or a research in one parsed document, with the translations to publish. */
    public record Parsed(TcResearchDefinition.Category category, TcResearchDefinition research,
            Map<String, Map<String, String>> texts) {
        /**
         * parse sets exactly one of category and research, so key never dereferences a null
         * record.
         */
        public String key() {
            return category != null ? category.key() : research.key();
        }
    }

    /**
     * Flag names are matched after lowercasing, so "Hidden" and "HIDDEN" both select HIDDEN.
     */
    private static final Map<String, TcResearchEntry.Flag> FLAGS = Map.of(
            "special", TcResearchEntry.Flag.SPECIAL, "secondary", TcResearchEntry.Flag.SECONDARY,
            "round", TcResearchEntry.Flag.ROUND, "stub", TcResearchEntry.Flag.STUB,
            "virtual", TcResearchEntry.Flag.VIRTUAL, "concealed", TcResearchEntry.Flag.CONCEALED,
            "hidden", TcResearchEntry.Flag.HIDDEN, "lost", TcResearchEntry.Flag.LOST,
            "auto_unlock", TcResearchEntry.Flag.AUTO_UNLOCK);

    /**
     * Covers the recipe page kinds handled by page's default branch; smelting is absent because
     * page handles it separately.
     */
    private static final Map<String, TcResearchDefinition.RecipeKind> RECIPES = Map.of(
            "arcane", TcResearchDefinition.RecipeKind.ARCANE,
            "crucible", TcResearchDefinition.RecipeKind.CRUCIBLE,
            "infusion", TcResearchDefinition.RecipeKind.INFUSION,
            "crafting", TcResearchDefinition.RecipeKind.CRAFTING,
            "smithing", TcResearchDefinition.RecipeKind.SMITHING);

    public static Parsed parse(JsonObject json, RecipeJson.HostItems items) {
        LinkedHashMap<String, Map<String, String>> texts = new LinkedHashMap<>();
        String type = string(json, "type");
        String key = string(json, "key");
        // The key becomes part of translation keys such as tc.research_name.<key>; the pattern
        // admits letters, digits, underscore, dot, at sign and hyphen, so "ALCHEMY.1" passes and
        // "a b" fails.
        if (!key.matches("[A-Za-z0-9_.@-]+")) {
            throw new JsonParseException("Invalid key '" + key + "': letters, digits, _ . - only");
        }
        if (type.equals("tc4modern:category")) {
            // A category name is optional; icon is required and background optional, and both are
            // checked as namespace:path.
            if (json.has("name")) {
                text(json.get("name"), "tc.research_category." + key, texts);
            }
            String icon = string(json, "icon");
            String background = json.has("background") ? string(json, "background") : null;
            return new Parsed(new TcResearchDefinition.Category(key, location(icon, "icon"),
                    background == null ? null : location(background, "background")), null, texts);
        }
        if (!type.equals("tc4modern:research")) {
            throw new JsonParseException("Unknown type: " + type + " (tc4modern:category or tc4modern:research)");
        }
        EnumSet<TcResearchEntry.Flag> flags = EnumSet.noneOf(TcResearchEntry.Flag.class);
        // A missing flags array yields no flags; an unknown flag fails, and the error lists the
        // accepted names in sorted order.
        for (String flag : strings(json, "flags")) {
            TcResearchEntry.Flag parsed = FLAGS.get(flag.toLowerCase(Locale.ROOT));
            if (parsed == null) {
                throw new JsonParseException("Unknown flag '" + flag + "', expected one of " + new TreeSet<>(FLAGS.keySet()));
            }
            flags.add(parsed);
        }
        // Virtual research may omit position and icon; all other research must give both.
        boolean virtual = flags.contains(TcResearchEntry.Flag.VIRTUAL);
        int column = 0;
        int row = 0;
        if (json.has("position")) {
            List<JsonElement> pos = array(json, "position");
            if (pos.size() != 2) {
                throw new JsonParseException("'position' is [column, row]");
            }
            // Both values are read as ints in [column, row] order; a list of any other length has
            // already been rejected.
            column = pos.get(0).getAsInt();
            row = pos.get(1).getAsInt();
        } else if (!virtual) {
            throw new JsonParseException("Missing 'position' ([column, row])");
        }
        LegacyStack iconItem = null;
        String iconTexture = "";
        if (json.has("icon")) {
            JsonObject icon = object(json, "icon");
            // A texture key takes precedence, and the other members of the icon object are then
            // ignored. Otherwise the object is read as a result-slot stack, so it may carry a
            // count but not the metadata wildcard.
            if (icon.has("texture")) {
                iconTexture = location(string(icon, "texture"), "icon texture");
            } else {
                iconItem = RecipeJson.stack(icon, items, true);
            }
        } else if (!virtual) {
            throw new JsonParseException("Missing 'icon' ({\"item\": ...}, {\"legacy_item\": ...} or {\"texture\": ...})");
        }
        List<LegacyStack> triggerItems = new ArrayList<>();
        List<String> triggerEntities = new ArrayList<>();
        List<String> triggerAspects = new ArrayList<>();
        if (json.has("triggers")) {
            JsonObject triggers = object(json, "triggers");
            if (triggers.has("items")) {
                for (JsonElement stack : array(triggers, "items")) {
                    // Trigger items are also read as result slots, so wildcard metadata is refused
                    // here too.
                    triggerItems.add(RecipeJson.stack(asObject(stack, "trigger item"), items, true));
                }
            }
            triggerEntities.addAll(strings(triggers, "entities"));
            triggerAspects.addAll(strings(triggers, "aspects"));
        }
        if (json.has("name")) {
            text(json.get("name"), "tc.research_name." + key, texts);
        }
        if (json.has("subtitle")) {
            text(json.get("subtitle"), "tc.research_text." + key, texts);
        }
        List<TcResearchDefinition.Page> pages = new ArrayList<>();
        if (json.has("pages")) {
            int number = 0;
            for (JsonElement page : array(json, "pages")) {
                // Pages are numbered from 1, so the third page of ALCHEMY uses keys under
                // tc.research_page.ALCHEMY.3.
                pages.add(page(page, key + "." + (++number), items, texts));
            }
        }
        // Complexity defaults to 1 and warp to 0.
        int complexity = json.has("complexity") ? json.get("complexity").getAsInt() : 1;
        int warp = json.has("warp") ? json.get("warp").getAsInt() : 0;
        try {
            // category is read here, inside the try. note_aspects is null when absent rather than
            // empty, so an explicit empty object stays distinguishable from a missing one.
            return new Parsed(null, new TcResearchDefinition(key, string(json, "category"), column, row,
                    complexity,
                    iconItem, iconTexture, aspects(json, "aspects"), strings(json, "parents"),
                    strings(json, "hidden_parents"), strings(json, "siblings"), flags,
                    triggerItems, triggerEntities, triggerAspects,
                    warp, pages,
                    json.has("note_aspects") ? aspects(json, "note_aspects") : null), texts);
        } catch (IllegalArgumentException malformed) {
            // Rewraps constructor argument errors so callers get a JsonParseException with the
            // original as the cause.
            throw new JsonParseException(malformed.getMessage(), malformed);
        }
    }

    private static TcResearchDefinition.Page page(JsonElement element, String key, RecipeJson.HostItems items,
            Map<String, Map<String, String>> texts) {
        // A bare string page is literal text with no required research.
        if (element.isJsonPrimitive()) {
            return new TcResearchDefinition.Text(element.getAsString(), "");
        }
        JsonObject json = asObject(element, "page");
        List<String> kinds = new ArrayList<>();
        for (String kind : List.of("text", "image", "aspects", "arcane", "crucible", "infusion",
                "crafting", "smelting", "smithing")) {
            if (json.has(kind)) {
                kinds.add(kind);
            }
        }
        // Exactly one kind member is allowed: {"text":..., "image":...} and {} both fail.
        if (kinds.size() != 1) {
            throw new JsonParseException("Page " + key + " needs exactly one of text, image, aspects, arcane, crucible, infusion, crafting, smelting, smithing");
        }
        String kind = kinds.get(0);
        return switch (kind) {
            // Text and caption go through text, so an object value becomes a translation key and a
            // string stays literal; requires defaults to empty.
            case "text" -> new TcResearchDefinition.Text(
                    text(json.get("text"), "tc.research_page." + key, texts),
                    json.has("requires") ? string(json, "requires") : "");
            case "image" -> new TcResearchDefinition.Image(location(string(json, "image"), "image"),
                    json.has("caption") ? text(json.get("caption"), "tc.research_page." + key + ".caption", texts) : "");
            case "aspects" -> new TcResearchDefinition.Aspects(aspects(json, "aspects"));
            // Smelting pages read their stack as an input slot, so count must be 1; the other
            // recipe kinds read a result-slot stack.
            case "smelting" -> new TcResearchDefinition.Smelting(RecipeJson.stack(object(json, "smelting"), items, false));
            default -> new TcResearchDefinition.Recipe(RECIPES.get(kind), RecipeJson.stack(object(json, kind), items, true));
        };
    }

    private static String text(JsonElement element, String key, Map<String, Map<String, String>> texts) {
        // A primitive value is returned as literal text and also becomes the key's en_US text,
        // since names and subtitles keep only the key.
        if (element.isJsonPrimitive()) {
            texts.computeIfAbsent(Locale.US.toString(), ignored -> new LinkedHashMap<>()).put(key, element.getAsString());
            return element.getAsString();
        }
        JsonObject translations = asObject(element, key);
        if (translations.size() == 0) {
            throw new JsonParseException("Empty translations for " + key);
        }
        String first = null;
        for (Map.Entry<String, JsonElement> entry : translations.entrySet()) {
            // Language codes are normalized before storing, so "EN_us" and "en_US" land in the
            // same map, and a later value overwrites an earlier one.
            String language = language(entry.getKey());
            String value = entry.getValue().getAsString();
            texts.computeIfAbsent(language, ignored -> new LinkedHashMap<>()).put(key, value);
            if (first == null) {
                first = value;
            }
        }
        // without an en_US translation, en_US gets the first one given
        texts.computeIfAbsent(Locale.US.toString(), ignored -> new LinkedHashMap<>()).putIfAbsent(key, first);
        // Callers store the translation key, not the text, whenever an object was given.
        return key;
    }

    /** Normalizes a language code to a lowercase language and an uppercase region. */
    static String language(String code) {
        // Example: "zh_cn" becomes "zh_CN" and "EN" becomes "en"; only the first underscore
        // splits, so "a_b_c" becomes "a_B_C". Hyphens and empty segments fail the pattern.
        int separator = code.indexOf('_');
        if (!code.matches("[A-Za-z0-9]+(?:_[A-Za-z0-9]+)*")) {
            throw new JsonParseException("Invalid language code: " + code);
        }
        if (separator < 0) {
            return code.toLowerCase(Locale.ROOT);
        }
        return code.substring(0, separator).toLowerCase(Locale.ROOT) + "_"
                + code.substring(separator + 1).toUpperCase(Locale.ROOT);
    }

    private static String location(String value, String name) {
        int separator = value.indexOf(':');
        // Requires a colon that is neither first nor last, checking only the first colon;
        // "minecraft:stone" passes, while ":stone" and "stone:" fail. The value is returned
        // unchanged.
        if (separator <= 0 || separator == value.length() - 1) {
            throw new JsonParseException(name + " must be namespace:path, got " + value);
        }
        return value;
    }

    /**
     * An absent member gives an empty map; values must read as ints, and JSON order is kept.
     */
    private static Map<String, Integer> aspects(JsonObject json, String name) {
        Map<String, Integer> result = new LinkedHashMap<>();
        if (json.has(name)) {
            for (Map.Entry<String, JsonElement> entry : object(json, name).entrySet()) {
                result.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        return result;
    }

    private static List<String> strings(JsonObject json, String name) {
        // An absent list gives the immutable List.of(); a present one must be an array whose
        // elements read as strings.
        if (!json.has(name)) {
            return List.of();
        }
        List<String> result = new ArrayList<>();
        for (JsonElement element : array(json, name)) {
            result.add(element.getAsString());
        }
        return result;
    }

    private static String string(JsonObject json, String name) {
        if (!json.has(name)) {
            throw new JsonParseException("Missing '" + name + "'");
        }
        JsonElement element = json.get(name);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new JsonParseException("'" + name + "' must be a string");
        }
        return element.getAsString();
    }

    private static JsonObject object(JsonObject json, String name) {
        if (!json.has(name)) {
            throw new JsonParseException("Missing '" + name + "'");
        }
        return asObject(json.get(name), name);
    }

    private static JsonObject asObject(JsonElement element, String name) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("'" + name + "' must be an object");
        }
        return element.getAsJsonObject();
    }

    private static List<JsonElement> array(JsonObject json, String name) {
        // A missing member and a non-array member get the same message here, unlike string and
        // object, which report the member as missing.
        JsonElement element = json.get(name);
        if (element == null || !element.isJsonArray()) {
            throw new JsonParseException("'" + name + "' must be an array");
        }
        List<JsonElement> result = new ArrayList<>();
        element.getAsJsonArray().forEach(result::add);
        return result;
    }
}
