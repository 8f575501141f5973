/*
 * Part of the Minecraft stand-ins (not a class of the game): the language table behind Component
 * and I18n. It holds every assets/<namespace>/lang/en_us.json on the class path (the current
 * language is en_us), read once when first needed; a file earlier on the class path wins for a
 * namespace. A translation is formatted with %s (arguments in order), %n$s (argument n) and %%;
 * a Component argument gives its own text.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public final class Translations {
    /** The language whose files are read. */
    public static final String LANGUAGE = "en_us";
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static volatile Map<String, String> table;

    private Translations() {}

    /** The translation of the key, or null. */
    @Nullable
    public static String get(String key) {
        return table().get(key);
    }

    /** The formatted translation of the key, or the key itself when it has none. */
    public static String translate(String key, Object... args) {
        String pattern = get(key);
        return pattern == null ? key : format(pattern, args);
    }

    private static String format(String pattern, Object[] args) {
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else if (matcher.group(2).equals("s") || matcher.group(2).equals("d")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    replacement = args[index] instanceof FormattedText formatted ? formatted.getString()
                            : String.valueOf(args[index]);
                }
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }

    private static Map<String, String> table() {
        Map<String, String> loaded = table;
        if (loaded == null) {
            synchronized (Translations.class) {
                loaded = table;
                if (loaded == null) {
                    loaded = new HashMap<>();
                    String file = "lang/" + LANGUAGE + ".json";
                    for (URL url : new ResourceManager().m_214159_("lang", id -> id.m_135815_().equals(file)).values()) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                                loaded.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        } catch (IOException failure) {
                            throw new UncheckedIOException("Cannot read " + url, failure);
                        }
                    }
                    table = Map.copyOf(loaded);
                    loaded = table;
                }
            }
        }
        return loaded;
    }
}
