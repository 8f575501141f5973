/*
 * Stand-in for the legacy net.minecraft.util.StringTranslate (not the real class): one translation
 * table per language (lower-cased names, e.g. "en_us") and the current language. inject merges
 * entries into a table; lookups fall back from the current language to en_us.
 */
package net.minecraft.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class StringTranslate {
    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();
    private static volatile String language = "en_us";

    private StringTranslate() {
    }

    /** Merges entries into one language's table; later values replace earlier ones. */
    public static synchronized void inject(String language, Map<String, String> entries) {
        if (language == null || language.isBlank()) throw new IllegalArgumentException("No language");
        TABLES.computeIfAbsent(language.toLowerCase(Locale.ROOT), ignored -> new HashMap<>()).putAll(entries);
    }

    public static void setLanguage(String value) {
        language = value == null ? "en_us" : value.toLowerCase(Locale.ROOT);
    }

    /** The current language's text, else en_us's, else null. */
    static synchronized String find(String key) {
        Map<String, String> current = TABLES.get(language);
        String value = current == null ? null : current.get(key);
        if (value == null) {
            Map<String, String> english = TABLES.get("en_us");
            value = english == null ? null : english.get(key);
        }
        return value;
    }
}
