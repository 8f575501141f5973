/*
 * Applies the book's editor actions to JSON research files: saving a definition, deleting a file
 * and moving an entry to a new grid slot. Each action validates first and throws
 * IllegalArgumentException, JsonParseException or IllegalStateException on refusal. handle turns
 * these into a red failure message, so a rejected request writes nothing. Successful writes go
 * through ResearchLoader and are followed by a full research reload. Any reload error belonging to
 * the touched file replaces the success message. Saving and moving both require a free slot for
 * non-virtual entries in their category.
 */
package github.com.gengyoubo.tcmodern.lib.book;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcResearchDefinition;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.json.ResearchJson;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Saving, deleting and moving JSON research files from the book. */
final class BookEditing {
    /**
     * Namespace for new file ids when the research's category is not defined by a JSON file.
     */
    static final String DEFAULT_NAMESPACE = "custom";

    /**
     * Pretty printing keeps written files readable. Disabling HTML escaping writes characters such
     * as < and & literally.
     */
    private static final Gson PRETTY = new GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    private BookEditing() {}

    /**
     * Kinds other than SAVE, DELETE and MOVE are ignored. Refusals show only their message, while
     * I/O failures show the exception's full toString, including its class.
     */
    static void handle(LegacyRuntime runtime, ServerPlayer player, BookNetwork.Action action) {
        try {
            switch (action.kind()) {
                case SAVE -> save(runtime, player, action.key(), action.data());
                case DELETE -> delete(runtime, player, action.key());
                case MOVE -> move(runtime, player, action.key(), action.column(), action.row());
                default -> {}
            }
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException refused) {
            fail(player, refused.getMessage());
        } catch (IOException failure) {
            fail(player, failure.toString());
        }
    }

    private static void save(LegacyRuntime runtime, ServerPlayer player, String id, String data)
            throws IOException {
        // Gson throws a JsonParseException subtype on malformed text and IllegalStateException
        // when the value is not an object. handle reports both as failures.
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        ResearchJson.Parsed parsed = ResearchJson.parse(json, RecipeLoader.hostItems(runtime));
        String key = parsed.key();
        // The id of the JSON file that already defines this key, or null if no JSON file does.
        String source = ResearchLoader.source(key);
        // An empty id marks a new definition. It reuses the file already holding the key if there
        // is one, or else derives a fresh id. For example, key Alchemy with no file becomes
        // custom:alchemy.
        if (id.isEmpty()) {
            id = source != null ? source : newId(parsed);
        }
        // One key may live in only one file. Saving key X into a:b while X is already defined in
        // a:c is refused.
        if (source != null && !source.equals(id)) {
            throw new IllegalArgumentException(key + " is already defined in " + source);
        }
        // A key that no JSON file owns but the book already contains came from code. Entries are
        // matched by research key; category definitions, where research() is null, are matched by
        // category key.
        if (source == null && (parsed.research() != null
                ? TcThaumonomicon.find(runtime, key).isPresent()
                : TcThaumonomicon.snapshot(runtime).stream().anyMatch(c -> c.key().equals(key)))) {
            throw new IllegalArgumentException(key
                    + " is registered by Thaumcraft or an addon and cannot be redefined");
        }
        TcResearchDefinition research = parsed.research();
        if (research != null && !research.flags().contains(TcResearchEntry.Flag.VIRTUAL)) {
            // A non-virtual entry needs a free slot in its category.
            checkFree(runtime, research.category(), research.column(), research.row(), key);
        }
        // The file is written before the reload so the reload reads the new content. It stays
        // written even if the reload then reports an error for it.
        ResearchLoader.write(id, PRETTY.toJson(json));
        reload(runtime, player, id, "book.tcmodernlib.edit.saved", key);
    }

    private static void delete(LegacyRuntime runtime, ServerPlayer player, String id)
            throws IOException {
        String text = ResearchLoader.json(id);
        // A missing file is refused before anything else is checked.
        if (text == null) throw new IllegalArgumentException("No JSON research file " + id);
        // Files for which inConfig is false are refused with a translated message instead of an
        // exception.
        if (!ResearchLoader.inConfig(id)) {
            fail(player, Component.m_237110_("book.tcmodernlib.edit.delete_builtin", id));
            return;
        }
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        // Without a key field, the file id is used as the key. It serves only for the category
        // check and the messages.
        String key = json.has("key") ? json.get("key").getAsString() : id;
        // A category file is refused while its category in the current book still holds entries. A
        // missing type field compares as an empty string and so never counts as a category.
        if ("tc4modern:category".equals(json.has("type") ? json.get("type").getAsString() : "")
                && TcThaumonomicon.snapshot(runtime).stream()
                        .filter(c -> c.key().equals(key))
                        .anyMatch(c -> !c.entries().isEmpty())) {
            fail(player, Component.m_237110_("book.tcmodernlib.edit.category_not_empty", key));
            return;
        }
        // A false result from delete is reported the same way as a missing file.
        if (!ResearchLoader.delete(id)) {
            throw new IllegalArgumentException("No JSON research file " + id);
        }
        // With a null id, no reload error is attributed to the deleted file, so the deleted
        // message is always shown.
        reload(runtime, player, null, "book.tcmodernlib.edit.deleted", key);
    }

    private static void move(LegacyRuntime runtime, ServerPlayer player, String key,
            int column, int row) throws IOException {
        // Only JSON-defined entries can be moved, because the new position is written into their
        // file.
        String id = ResearchLoader.source(key);
        if (id == null) {
            throw new IllegalArgumentException(key + " is registered in code and cannot be moved");
        }
        TcResearchEntry entry = TcThaumonomicon.find(runtime, key)
                .orElseThrow(() -> new IllegalArgumentException("Unknown research " + key));
        // The entry keeps its category and only its column and row change. Its own current slot
        // does not count as taken.
        checkFree(runtime, entry.category(), column, row, key);
        JsonObject json = JsonParser.parseString(ResearchLoader.json(id)).getAsJsonObject();
        JsonArray position = new JsonArray();
        position.add(column);
        position.add(row);
        // Replaces any existing position. Moving to 3,-2 writes "position":[3,-2].
        json.add("position", position);
        ResearchLoader.write(id, PRETTY.toJson(json));
        reload(runtime, player, id, "book.tcmodernlib.edit.moved", key);
    }

    /**
     * Scans only the named category and skips virtual entries and the entry itself. It throws on
     * the first other entry with both coordinates equal. A category key that matches nothing means
     * there is no conflict.
     */
    private static void checkFree(LegacyRuntime runtime, String category, int column, int row,
            String self) {
        for (TcResearchCategory c : TcThaumonomicon.snapshot(runtime)) {
            if (!c.key().equals(category)) continue;
            for (TcResearchEntry other : c.entries()) {
                if (other.key().equals(self) || other.has(TcResearchEntry.Flag.VIRTUAL)) continue;
                if (other.column() == column && other.row() == row) {
                    throw new IllegalArgumentException("Slot " + column + "," + row
                            + " is taken by " + other.key());
                }
            }
        }
    }

    /** File id for a new definition: its category's namespace (or the default one), with a
     *  numeric suffix until the id is unused. */
    private static String newId(ResearchJson.Parsed parsed) {
        String namespace = DEFAULT_NAMESPACE;
        if (parsed.research() != null) {
            String categorySource = ResearchLoader.source(parsed.research().category());
            if (categorySource != null) {
                namespace = categorySource.substring(0, categorySource.indexOf(':'));
            }
        }
        // Category definitions get a category_ prefix. The key is lowercased, and every character
        // outside a-z, 0-9, underscore, dot and hyphen becomes an underscore, so "My Key!" becomes
        // my_key_.
        String base = (parsed.category() != null ? "category_" : "")
                + parsed.key().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        String id = namespace + ":" + base;
        // Suffixes start at 2: if custom:my_key is taken, custom:my_key_2, then custom:my_key_3
        // are tried. An id counts as taken if ResearchLoader has JSON for it or inConfig reports
        // it.
        for (int n = 2; ResearchLoader.json(id) != null || ResearchLoader.inConfig(id); n++) {
            id = namespace + ":" + base + "_" + n;
        }
        return id;
    }

    /** Reloads the JSON research and reports the first error of {@code id}, or the message. */
    private static void reload(LegacyRuntime runtime, ServerPlayer player, String id,
            String message, String key) {
        ResearchLoader.Result result = ResearchLoader.reload(runtime);
        BookNetwork.reloaded(player.f_8924_, result);
        // Only errors beginning with the id followed by a colon count as this file's, and only the
        // first is shown.
        Optional<String> own = result.errors().stream()
                .filter(error -> id != null && error.startsWith(id + ":")).findFirst();
        if (own.isPresent()) {
            fail(player, own.get());
        } else {
            // Shown only when the reload raised no error for this file, in green.
            player.m_5661_(Component.m_237110_(message, key)
                    .m_130940_(ChatFormatting.GREEN), true);
        }
    }

    private static void fail(ServerPlayer player, String reason) {
        // String.valueOf turns a missing exception message into the text null instead of passing
        // null on.
        fail(player, Component.m_237113_(String.valueOf(reason)));
    }

    private static void fail(ServerPlayer player, Component reason) {
        // Every failure is wrapped in the shared failed translation and colored red.
        player.m_5661_(Component.m_237110_(
                "book.tcmodernlib.edit.failed", reason).m_130940_(ChatFormatting.RED), false);
    }
}
