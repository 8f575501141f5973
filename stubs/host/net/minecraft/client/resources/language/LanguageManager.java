/*
 * Stand-in for Minecraft's language manager (not the real one): the languages of the client, one
 * for each assets/<namespace>/lang/<code>.json on the class path and always en_us, named after
 * Java's English name of the locale (en_us: "English (United States)"). The selected language is
 * en_us (Translations.LANGUAGE) until another is selected; text is still translated in en_us, as
 * the stand-in does not reload its language.
 */
package net.minecraft.client.resources.language;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.chat.Translations;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public class LanguageManager {
    private final Map<String, LanguageInfo> languages = new TreeMap<>();
    private volatile String selected = Translations.LANGUAGE;

    /** Stand-in only (made by Minecraft): the languages of the resources. */
    public LanguageManager(ResourceManager resources) {
        languages.put(Translations.LANGUAGE, info(Translations.LANGUAGE));
        for (ResourceLocation id : resources.m_214159_("lang",
                id -> id.m_135815_().matches("lang/[a-z0-9_]+\\.json")).keySet()) {
            String code = id.m_135815_().substring("lang/".length(), id.m_135815_().length() - ".json".length());
            languages.putIfAbsent(code, info(code));
        }
    }

    private static LanguageInfo info(String code) {
        String[] parts = code.split("_", 2);
        Locale locale = parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        return new LanguageInfo(locale.getDisplayName(Locale.ENGLISH));
    }

    /** The language with the code, or null. */
    @Nullable
    public LanguageInfo m_118976_(String code) {
        return languages.get(code);
    }

    /** Every language by code, sorted by code. */
    public Map<String, LanguageInfo> m_264450_() {
        return Collections.unmodifiableMap(languages);
    }

    /** The code of the selected language. */
    public String m_264236_() {
        return selected;
    }

    /** Selects the language with that code. */
    public void m_264110_(String code) {
        selected = code;
    }
}
