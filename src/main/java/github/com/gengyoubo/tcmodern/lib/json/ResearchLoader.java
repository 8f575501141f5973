/*
 * Loads research JSON files from the tc4_research folder, parses each with ResearchJson, applies
 * their language texts, then registers their categories and research with TcThaumonomicon. It
 * keeps the file texts, the registered keys and the last Result in static state. Static
 * synchronized methods guard that state with the class lock. reload and reloadFrom undo every
 * earlier registration before registering again. configPath, write and delete map a namespaced id
 * to a JSON file under the config directory and edit it there, but nothing is re-registered until
 * a reload.
 */
package github.com.gengyoubo.tcmodern.lib.json;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.research.TcResearchDefinition;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ResearchLoader {
    public static final String FOLDER = "tc4_research";

    /**
     * Counts only successful registrations; errors holds one message for each file, language or
     * registration that was skipped.
     */
    public record Result(int categories, int research, List<String> errors) {}

    /**
     * Maps each registered category or research key to the key of the file that supplied it; if
     * two files register the same key, the later one overwrites the entry.
     */
    private static final Map<String, String> SOURCES = new LinkedHashMap<>();
    /**
     * Holds the raw text of every file handed to register, sorted by file key, including files
     * that later failed to parse.
     */
    private static final SortedMap<String, String> CONTENTS = new TreeMap<>();
    /**
     * CATEGORIES and RESEARCH hold keys in registration order so unload can walk them backwards.
     */
    private static final List<String> CATEGORIES = new ArrayList<>();
    private static final List<String> RESEARCH = new ArrayList<>();
    private static Result last = new Result(0, 0, List.of());

    private ResearchLoader() {}

    public static synchronized String source(String key) {
        return SOURCES.get(key);
    }

    /**
     * Map.copyOf gives callers an unmodifiable snapshot, so they cannot change the loader's state
     * through it.
     */
    public static synchronized Map<String, String> contents() {
        return Map.copyOf(CONTENTS);
    }

    public static synchronized String json(String id) {
        return CONTENTS.get(id);
    }

    public static synchronized Result last() {
        return last;
    }

    /**
     * A file that cannot be read becomes an error and is left out of contents. load itself does
     * not unregister anything first; reload does that before calling it.
     */
    public static synchronized Result load(LegacyRuntime runtime) {
        SortedMap<String, String> contents = new TreeMap<>();
        List<String> errors = new ArrayList<>();
        for (var file : RecipeLoader.files(FOLDER).entrySet())
            try {
                contents.put(file.getKey(), Files.readString(file.getValue(), StandardCharsets.UTF_8));
            } catch (IOException error) {
                errors.add(file.getKey() + ": " + error.getMessage());
            }
        return register(runtime, contents, errors);
    }

    public static synchronized Result reload(LegacyRuntime runtime) {
        unload(runtime);
        return load(runtime);
    }

    /**
     * Registers from the given texts instead of the disk. Copying them into a TreeMap orders them
     * by file key, just as load does.
     */
    public static synchronized Result reloadFrom(LegacyRuntime runtime, Map<String, String> contents) {
        unload(runtime);
        return register(runtime, new TreeMap<>(contents), new ArrayList<>());
    }

    /**
     * The id must be "namespace:path", where the namespace uses a-z, 0-9, _ . - and the path may
     * also use / but not begin with it, and ".." is refused. For example "tc4:alchemy/basics"
     * resolves to config/tc4modern/tc4_research/tc4/alchemy/basics.json.
     */
    public static Path configPath(String id) {
        int separator = id.indexOf(':');
        if (separator <= 0 || separator == id.length() - 1 || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                || id.contains("..") || id.charAt(separator + 1) == '/')
            throw new IllegalArgumentException("Invalid research file id: " + id);
        return FMLPaths.CONFIGDIR.get().resolve("tc4modern").resolve(FOLDER).resolve(id.substring(0, separator))
                .resolve(id.substring(separator + 1) + ".json");
    }

    /**
     * Returns true only for a regular file. An invalid id throws instead of returning false.
     */
    public static boolean inConfig(String id) {
        return Files.isRegularFile(configPath(id));
    }

    /**
     * Parent folders are created first. The written text has no effect on registered research
     * until a reload.
     */
    public static synchronized void write(String id, String json) throws IOException {
        Path path = configPath(id);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json, StandardCharsets.UTF_8);
    }

    /**
     * Returns false when no such file exists.
     */
    public static synchronized boolean delete(String id) throws IOException {
        return Files.deleteIfExists(configPath(id));
    }

    /**
     * Undoes register in reverse: research first, then categories, each newest first. It then
     * clears all four collections, so contents() is empty until the next register.
     */
    private static void unload(LegacyRuntime runtime) {
        for (int index = RESEARCH.size() - 1; index >= 0; index--)
            TcThaumonomicon.unregister(runtime, RESEARCH.get(index));
        for (int index = CATEGORIES.size() - 1; index >= 0; index--)
            TcThaumonomicon.unregisterCategory(runtime, CATEGORIES.get(index));
        RESEARCH.clear();
        CATEGORIES.clear();
        SOURCES.clear();
        CONTENTS.clear();
    }

    private static Result register(LegacyRuntime runtime, SortedMap<String, String> contents,
            List<String> errors) {
        List<Map.Entry<String, ResearchJson.Parsed>> parsed = new ArrayList<>();
        // errors is the caller's list itself, so read errors from load come before parse errors.
        var hostItems = RecipeLoader.hostItems(runtime);
        for (var file : contents.entrySet())
            try {
                // A root that is not an object throws a RuntimeException, which skips the file;
                // its text is still stored at the putAll below.
                var root = JsonParser.parseString(file.getValue()).getAsJsonObject();
                parsed.add(Map.entry(file.getKey(), ResearchJson.parse(root, hostItems)));
            } catch (RuntimeException error) {
                errors.add(file.getKey() + ": " + error.getMessage());
            }
        CONTENTS.putAll(contents);

        // Texts are merged per language in file-key order, so a later file wins on a shared text
        // key. If "a:x" and "b:y" both set en_us "foo", the value from "b:y" is kept.
        Map<String, Map<String, String>> texts = new LinkedHashMap<>();
        for (var entry : parsed)
            entry.getValue().texts().forEach((language, values) -> texts
                    .computeIfAbsent(language, unused -> new LinkedHashMap<>()).putAll(values));
        // Each language is overridden once with the merged map. A failure is recorded for that
        // language and the others still apply.
        texts.forEach((language, values) -> {
            try {
                runtime.languages().override(language, values);
            } catch (RuntimeException error) {
                errors.add("texts " + language + ": " + error.getMessage());
            }
        });

        int categories = 0;
        int research = 0;
        // Every category is registered in this pass before any research in the next, so a research
        // entry never comes before a category from a file later in key order.
        for (var entry : parsed) {
            TcResearchDefinition.Category category = entry.getValue().category();
            if (category == null)
                continue;
            try {
                TcThaumonomicon.registerCategory(runtime, category);
                // A key is recorded only after registration succeeds, so unload removes only what
                // was actually added.
                CATEGORIES.add(category.key());
                SOURCES.put(category.key(), entry.getKey());
                categories++;
            } catch (RuntimeException error) {
                errors.add(entry.getKey() + ": " + error.getMessage());
            }
        }
        for (var entry : parsed) {
            TcResearchDefinition definition = entry.getValue().research();
            if (definition == null)
                continue;
            try {
                TcThaumonomicon.register(runtime, definition);
                RESEARCH.add(definition.key());
                SOURCES.put(definition.key(), entry.getKey());
                research++;
            } catch (RuntimeException error) {
                errors.add(entry.getKey() + ": " + error.getMessage());
            }
        }
        // Errors are logged together once registration ends.
        errors.forEach(error -> LogUtils.getLogger().error("TC4 research: skipped {}", error));
        LogUtils.getLogger().info("TC4 research: added {} categories and {} research from {} JSON files.",
                categories, research, parsed.size());
        // The stored errors list is an immutable copy, so last() cannot be changed by callers.
        last = new Result(categories, research, List.copyOf(errors));
        return last;
    }
}
