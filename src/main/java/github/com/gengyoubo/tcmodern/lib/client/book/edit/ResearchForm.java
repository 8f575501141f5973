/*
 * Turns one research or category JSON object into editable public fields and writes those fields
 * back to JSON. ResearchForm.of reads the object into strings and Text values and keeps a deep
 * copy, so json() can start from it and keep keys the form does not model. Text holds a localized
 * value as either one raw string or a map of language keys, and Page does the same for one book
 * page; both can copy themselves deeply. Static helpers convert item, aspect and list values
 * between JSON and the strings shown in edit fields. json() can throw JsonParseException or
 * NumberFormatException when those strings are malformed.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ResearchForm {
    public static final List<String> FLAGS = List.of("secondary", "concealed", "hidden", "lost", "round", "special",
            "stub", "auto_unlock", "virtual");
    /**
     * The order matters: Page.of picks the first name in this list that is a key of the page
     * object, so "text" wins if a page has several.
     */
    public static final List<String> PAGE_TYPES = List.of("text", "image", "aspects", "arcane", "crucible", "infusion",
            "crafting", "smelting", "smithing");

    /**
     * Deep copy of the loaded JSON that is never edited; json() copies it again as its starting
     * point and checks it for note_aspects. New forms start from an empty object.
     */
    private final JsonObject original;
    /**
     * Fixed at creation from the "type" field; it decides which fields of() reads and json()
     * writes.
     */
    public final boolean category;

    /**
     * Only one mode is active at a time: raw mode when raw is non-null, otherwise the translations
     * map. previousRaw keeps the raw string while translation mode is on, so switching back
     * restores it.
     */
    public static final class Text {
        private String raw;
        private String previousRaw = "";
        private final LinkedHashMap<String, String> translations = new LinkedHashMap<>();

        /**
         * Null or JSON null gives an empty Text in translation mode. A primitive becomes the raw
         * string, and an object becomes one translation per entry, in source order.
         */
        static Text of(JsonElement value) {
            var text = new Text();
            if (value == null || value.isJsonNull()) {
                return text;
            }
            if (value.isJsonPrimitive()) {
                text.raw = value.getAsString();
            } else {
                value.getAsJsonObject().entrySet().forEach(entry -> text.translations.put(entry.getKey(),
                        entry.getValue().getAsString()));
            }
            return text;
        }

        /**
         * Raw mode ignores the language. Otherwise keys match without regard to case, so "EN_us"
         * finds "en_US"; a missing language gives "".
         */
        public String get(String language) {
            if (raw != null) {
                return raw;
            }
            return translations.entrySet().stream()
                    .filter(entry -> entry.getKey().equalsIgnoreCase(language))
                    .map(Map.Entry::getValue)
                    .findFirst()
                    .orElse("");
        }

        /**
         * An existing key that matches without regard to case is reused, so its casing is kept.
         * Other keys are normalised by canonicalLanguage. An empty value deletes the entry, so
         * json() leaves it out.
         */
        public void set(String language, String value) {
            if (raw != null) {
                raw = value;
                return;
            }
            var key = translations.keySet().stream()
                    .filter(existing -> existing.equalsIgnoreCase(language))
                    .findFirst()
                    .orElseGet(() -> canonicalLanguage(language));
            if (value.isEmpty()) {
                translations.remove(key);
            } else {
                translations.put(key, value);
            }
        }

        /**
         * Only the first underscore splits the string: "EN_us" becomes "en_US", "FR" becomes "fr",
         * and "a_b_c" becomes "a_B_C".
         */
        private static String canonicalLanguage(String language) {
            var split = language.indexOf('_');
            return split < 0 ? language.toLowerCase(Locale.ROOT)
                    : language.substring(0, split).toLowerCase(Locale.ROOT) + "_"
                            + language.substring(split + 1).toUpperCase(Locale.ROOT);
        }

        /**
         * Null means "omit this key": an empty raw string or no translations gives null, set()
         * then removes the key, and image pages skip the caption.
         */
        JsonElement json() {
            if (raw != null) {
                return raw.isEmpty() ? null : new JsonPrimitive(raw);
            }
            if (translations.isEmpty()) {
                return null;
            }
            var result = new JsonObject();
            translations.forEach(result::addProperty);
            return result;
        }

        public boolean isRaw() {
            return raw != null;
        }

        /**
         * Translations are never touched here, so both sides survive toggling. The first switch to
         * raw mode starts from "".
         */
        public void setRawMode(boolean enabled) {
            if (enabled && raw == null) {
                raw = previousRaw;
            } else if (!enabled && raw != null) {
                previousRaw = raw;
                raw = null;
            }
        }

        Text copy() {
            var result = new Text();
            result.raw = raw;
            result.previousRaw = previousRaw;
            result.translations.putAll(translations);
            return result;
        }
    }

    /**
     * Only the fields that belong to the current type are read or written; the others keep their
     * defaults. itemOriginal keeps the source item object, so an unchanged item string writes that
     * exact object back through itemJson.
     */
    public static final class Page {
        public String type = "text";
        public Text text = new Text();
        public Text caption = new Text();
        public String requires = "";
        public String image = "";
        public String aspects = "";
        public String item = "";

        private JsonObject itemOriginal;

        /**
         * Stores a deep copy and derives item from it, so itemJson sees the string as unchanged
         * and returns this object.
         */
        void selectItem(JsonObject item) {
            itemOriginal = item.deepCopy();
            this.item = itemText(itemOriginal);
        }

        Page copy() {
            var result = new Page();
            result.type = type;
            result.text = text.copy();
            result.caption = caption.copy();
            result.requires = requires;
            result.image = image;
            result.aspects = aspects;
            result.item = item;
            result.itemOriginal = itemOriginal == null ? null : itemOriginal.deepCopy();
            return result;
        }

        /**
         * A bare string page becomes a text page in raw mode. For an object, the type is the first
         * PAGE_TYPES key present, or "text" if none is. For example, {"arcane": {...}} takes the
         * default branch and stores that inner object as itemOriginal.
         */
        static Page of(JsonElement value) {
            var page = new Page();
            if (value.isJsonPrimitive()) {
                page.text = Text.of(value);
                return page;
            }
            var json = value.getAsJsonObject();
            for (var type : PAGE_TYPES) {
                if (json.has(type)) {
                    page.type = type;
                    break;
                }
            }
            switch (page.type) {
                case "text" -> {
                    page.text = Text.of(json.get("text"));
                    if (json.has("requires")) {
                        page.requires = json.get("requires").getAsString();
                    }
                }
                case "image" -> {
                    page.image = json.get("image").getAsString();
                    page.caption = Text.of(json.get("caption"));
                }
                case "aspects" -> page.aspects = aspectsText(json.getAsJsonObject("aspects"));
                default -> {
                    page.itemOriginal = json.getAsJsonObject(page.type);
                    page.item = itemText(page.itemOriginal);
                }
            }
            return page;
        }

        /**
         * Mirrors of(): a raw text page with blank requires is written back as a bare string.
         * Otherwise "text" is always present, as "" when the text is empty, and requires is
         * stripped or left out when blank.
         */
        JsonElement json() {
            var result = new JsonObject();
            switch (type) {
                case "text" -> {
                    var value = text.json();
                    if (value != null && value.isJsonPrimitive() && requires.isBlank()) {
                        return value;
                    }
                    result.add("text", value == null ? new JsonPrimitive("") : value);
                    if (!requires.isBlank()) {
                        result.addProperty("requires", requires.strip());
                    }
                }
                case "image" -> {
                    result.addProperty("image", image.strip());
                    var value = caption.json();
                    if (value != null) {
                        result.add("caption", value);
                    }
                }
                case "aspects" -> result.add("aspects", aspectsJson(aspects));
                // Every item-based type writes its item object under its own type name.
                default -> result.add(type, itemJson(item, itemOriginal));
            }
            return result;
        }
    }

    public String key = "";
    public String categoryKey = "";
    public Text name = new Text();
    public String icon = "";
    public String background = "";

    /**
     * column and row are read from and written to the two-element "position" array, in that order.
     */
    public int column;
    public int row;
    /**
     * Stays 1 when the JSON has no complexity.
     */
    public int complexity = 1;
    /**
     * Holds space-separated "name:amount" pairs that aspectsJson parses when saving.
     */
    public String aspects = "";
    public String noteAspects = "";
    /**
     * These three fields hold research keys joined by ", ", which setList splits again when
     * saving.
     */
    public String parents = "";
    public String hiddenParents = "";
    public String siblings = "";
    /**
     * Written only when positive; zero or less removes the key.
     */
    public int warp;
    /**
     * Lower-cased on load and kept in insertion order; duplicates collapse.
     */
    public final Set<String> flags = new LinkedHashSet<>();

    public Text subtitle = new Text();
    public final List<Page> pages = new ArrayList<>();

    private JsonObject iconOriginal;

    /**
     * Same role as Page.selectItem, for the research icon.
     */
    void selectIcon(JsonObject item) {
        iconOriginal = item.deepCopy();
        icon = itemText(iconOriginal);
    }

    private ResearchForm(JsonObject original, boolean category) {
        this.original = original;
        this.category = category;
    }

    /**
     * Category forms read only key, name, icon as a plain string, and background, then return.
     * Research forms read the rest. noteAspects defaults to aspects when note_aspects is absent,
     * which lets json() drop a duplicate on save.
     */
    public static ResearchForm of(JsonObject json) {
        boolean category = "tc4modern:category".equals(string(json, "type"));
        var form = new ResearchForm(json.deepCopy(), category);
        form.key = string(json, "key");
        form.name = Text.of(json.get("name"));
        if (category) {
            form.icon = string(json, "icon");
            form.background = string(json, "background");
            return form;
        }

        form.categoryKey = string(json, "category");
        if (json.has("position")) {
            var position = json.getAsJsonArray("position");
            form.column = position.get(0).getAsInt();
            form.row = position.get(1).getAsInt();
        }
        if (json.has("complexity")) {
            form.complexity = json.get("complexity").getAsInt();
        }
        if (json.has("warp")) {
            form.warp = json.get("warp").getAsInt();
        }
        if (json.has("icon")) {
            form.iconOriginal = json.getAsJsonObject("icon");
            form.icon = itemText(form.iconOriginal);
        }
        form.subtitle = Text.of(json.get("subtitle"));
        if (json.has("aspects")) {
            form.aspects = aspectsText(json.getAsJsonObject("aspects"));
        }
        form.noteAspects = json.has("note_aspects") ? aspectsText(json.getAsJsonObject("note_aspects")) : form.aspects;
        form.parents = list(json, "parents");
        form.hiddenParents = list(json, "hidden_parents");
        form.siblings = list(json, "siblings");
        if (json.has("flags")) {
            json.getAsJsonArray("flags").forEach(flag -> form.flags.add(flag.getAsString().toLowerCase(Locale.ROOT)));
        }
        if (json.has("pages")) {
            json.getAsJsonArray("pages").forEach(page -> form.pages.add(Page.of(page)));
        }
        return form;
    }

    /**
     * The empty original means json() writes only modeled keys. The default note aspects differ
     * from the research aspects, so note_aspects is written. The form starts with one empty text
     * page.
     */
    public static ResearchForm newResearch(String category, int column, int row) {
        var form = new ResearchForm(new JsonObject(), false);
        form.categoryKey = category;
        form.column = column;
        form.row = row;
        form.icon = "minecraft:book";
        form.aspects = "cognitio:3 ordo:1";
        form.noteAspects = "cognitio:1 ordo:1";
        form.pages.add(new Page());
        return form;
    }

    public static ResearchForm newCategory() {
        var form = new ResearchForm(new JsonObject(), true);
        form.icon = "thaumcraft:textures/misc/r_thaumaturgy.png";
        return form;
    }

    /**
     * The copy of original keeps unmodeled keys, while each modeled key is overwritten or removed.
     * Categories write icon as a plain string, research writes it as an item object. pages is
     * always written, even as an empty array.
     */
    public JsonObject json() {
        var json = original.deepCopy();
        json.addProperty("type", category ? "tc4modern:category" : "tc4modern:research");
        json.addProperty("key", key.strip());
        set(json, "name", name.json());
        if (category) {
            json.addProperty("icon", icon.strip());
            if (background.isBlank()) {
                json.remove("background");
            } else {
                json.addProperty("background", background.strip());
            }
            return json;
        }

        // categoryKey is written as is, unlike key, which is stripped.
        json.addProperty("category", categoryKey);
        var position = new JsonArray();
        position.add(column);
        position.add(row);
        json.add("position", position);
        json.addProperty("complexity", complexity);
        json.add("icon", itemJson(icon, iconOriginal));
        json.add("aspects", aspectsJson(aspects));
        // For example, a form loaded without note_aspects whose two strings both read "cognitio:3
        // ordo:1" gets no note_aspects key.
        var note = aspectsJson(noteAspects);
        // Note aspects are only written when they differ from the research aspects or were present before
        if (!original.has("note_aspects") && note.equals(json.get("aspects"))) {
            json.remove("note_aspects");
        } else {
            json.add("note_aspects", note);
        }
        setList(json, "parents", parents);
        setList(json, "hidden_parents", hiddenParents);
        setList(json, "siblings", siblings);
        if (flags.isEmpty()) {
            json.remove("flags");
        } else {
            var array = new JsonArray();
            flags.forEach(array::add);
            json.add("flags", array);
        }
        if (warp > 0) {
            json.addProperty("warp", warp);
        } else {
            json.remove("warp");
        }
        set(json, "subtitle", subtitle.json());
        var array = new JsonArray();
        pages.forEach(page -> array.add(page.json()));
        json.add("pages", array);
        return json;
    }

    /**
     * Checks keys in the order texture, item, legacy_item. For example,
     * {"legacy_item":"Mod:thing","metadata":5} gives "Mod:thing@5", while metadata "0" is dropped;
     * missing or null input gives "".
     */
    static String itemText(JsonObject item) {
        if (item == null) {
            return "";
        }
        if (item.has("texture")) {
            return "texture:" + item.get("texture").getAsString();
        }
        if (item.has("item")) {
            return item.get("item").getAsString();
        }
        if (!item.has("legacy_item")) {
            return "";
        }
        var key = item.get("legacy_item").getAsString();
        if (!item.has("metadata")) {
            return key;
        }
        var metadata = item.get("metadata").getAsString();
        return metadata.equals("0") ? key : key + "@" + metadata;
    }

    /**
     * If the string is unchanged, the previous object itself is returned, with any extra keys.
     * Otherwise: "texture:a.png" gives {"texture":"a.png"}, "minecraft:book" gives {"item":...},
     * and "Mod:thing@3" gives legacy_item plus metadata 3. Metadata that is neither "*" nor an
     * integer throws NumberFormatException.
     */
    static JsonObject itemJson(String text, JsonObject previous) {
        var value = text.strip();
        if (previous != null && itemText(previous).equals(value)) {
            return previous;
        }

        var json = new JsonObject();
        if (value.startsWith("texture:")) {
            json.addProperty("texture", value.substring("texture:".length()));
            return json;
        }

        var at = value.indexOf('@');
        var id = at < 0 ? value : value.substring(0, at);
        // Because && binds tighter than ||, any "@" makes an id legacy; without one, only a
        // namespace with upper-case letters does, so an id without a colon stays a plain "item".
        var colon = id.indexOf(':');
        // Metadata or an upper-case namespace marks an old-style item id
        var legacy = at >= 0 || colon > 0
                && !id.substring(0, colon).equals(id.substring(0, colon).toLowerCase(Locale.ROOT));
        if (!legacy) {
            json.addProperty("item", id);
            return json;
        }

        json.addProperty("legacy_item", id);
        if (at >= 0) {
            var metadata = value.substring(at + 1);
            if (metadata.equals("*")) {
                json.addProperty("metadata", "*");
            } else {
                json.addProperty("metadata", Integer.parseInt(metadata));
            }
        }
        return json;
    }

    /**
     * For example, {"ordo":1,"cognitio":3} gives "ordo:1 cognitio:3"; null gives "".
     */
    static String aspectsText(JsonObject aspects) {
        if (aspects == null) {
            return "";
        }
        var parts = new ArrayList<String>();
        aspects.entrySet().forEach(entry -> parts.add(entry.getKey() + ":" + entry.getValue().getAsInt()));
        return String.join(" ", parts);
    }

    /**
     * Pairs are split on whitespace, commas, the full-width comma or semicolons, and each pair at
     * its last separator character, the one before the amount, so "lux:3" keeps its tag whole.
     * For example, "ordo:2,cognitio*3" gives {"ordo":2,"cognitio":3}. Names are lower-cased, a
     * repeated name keeps its last amount, and blank text gives an empty object.
     */
    static JsonObject aspectsJson(String text) {
        var json = new JsonObject();
        for (var part : text.strip().split("[\\s,，;]+")) {
            if (part.isEmpty()) {
                continue;
            }
            var pieces = part.split("[:×*x=](?=[^:×*x=]*$)", 2);
            if (pieces.length != 2) {
                throw new JsonParseException("Aspects look like cognitio:3 ordo:1, not '" + part + "'");
            }
            json.addProperty(pieces[0].toLowerCase(Locale.ROOT), Integer.parseInt(pieces[1].strip()));
        }
        return json;
    }

    private static String list(JsonObject json, String name) {
        if (!json.has(name)) {
            return "";
        }
        var parts = new ArrayList<String>();
        json.getAsJsonArray(name).forEach(value -> parts.add(value.getAsString()));
        return String.join(", ", parts);
    }

    /**
     * Uses the same separators as aspectsJson. If no entries remain, the key is removed instead of
     * written as an empty array.
     */
    private static void setList(JsonObject json, String name, String text) {
        var array = new JsonArray();
        for (var part : text.split("[\\s,，;]+")) {
            if (!part.isBlank()) {
                array.add(part.strip());
            }
        }
        if (array.isEmpty()) {
            json.remove(name);
        } else {
            json.add(name, array);
        }
    }

    private static void set(JsonObject json, String name, JsonElement value) {
        if (value == null) {
            json.remove(name);
        } else {
            json.add(name, value);
        }
    }

    /**
     * A missing key or a non-primitive value gives "", so callers never see null.
     */
    private static String string(JsonObject json, String name) {
        return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : "";
    }
}
