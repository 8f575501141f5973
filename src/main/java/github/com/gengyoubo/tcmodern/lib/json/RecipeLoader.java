/*
 * Discovers recipe JSON files in mod data folders and the config directory and hands each parsed
 * definition to TcRecipeRegistrar. Loading first gathers the keys of research documents, so a
 * recipe may name research that is defined only in JSON. It then parses and registers recipes one
 * file at a time, logging and skipping any that fail. HostItemsFromRuntime turns a modern item id
 * into a LegacyStack through the runtime's mappings, and it is also exposed for other parsers.
 */
package github.com.gengyoubo.tcmodern.lib.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeRegistrar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;

/** Finds TC4 JSON recipes and registers them with the original. */
public final class RecipeLoader {
    /**
     * Folder name under data/<namespace>/ inside mods, and under config/tc4modern/ for user files.
     */
    private static final String FOLDER = "tc4_recipes";

    private RecipeLoader() {}

    public static void load(LegacyRuntime runtime) {
        // Without this runtime capability nothing is read; the method logs one warning and
        // returns.
        if (!runtime.supports("mla.object-arguments")) {
            LogUtils.getLogger().warn(
                    "TC4 recipes: this MFCL build cannot pass recipe inputs to the original; JSON recipes are not loaded.");
            return;
        }
        SortedMap<String, Path> files = files(FOLDER);
        // research keys defined in JSON, so recipes may name research that is not registered yet
        HashSet<String> pendingResearch = new HashSet<>();
        // Only documents whose type is tc4modern:research and that carry a key contribute;
        // categories and unreadable or invalid files are skipped without logging.
        for (Path path : files("tc4_research").values()) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                if (json.has("type") && "tc4modern:research".equals(json.get("type").getAsString())
                        && json.has("key")) {
                    pendingResearch.add(json.get("key").getAsString());
                }
            } catch (IOException | RuntimeException ignored) {
                // unreadable or invalid files contribute no key
            }
        }
        RecipeJson.HostItems items = new HostItemsFromRuntime(runtime);
        int loaded = 0;
        // TreeMap order makes registration follow sorted namespace:path keys rather than file
        // system listing order. A failing file is logged with its key and path and the rest
        // continue; loaded counts only successful registrations.
        for (Map.Entry<String, Path> entry : files.entrySet()) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(entry.getValue(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                TcRecipeRegistrar.register(runtime, RecipeJson.parse(json, items), pendingResearch);
                loaded++;
            } catch (IOException | RuntimeException failure) {
                LogUtils.getLogger().error(
                        "TC4 recipes: skipped {} ({}): {}", entry.getKey(), entry.getValue(), failure.toString());
            }
        }
        LogUtils.getLogger().info("TC4 recipes: added {} of {} JSON recipes.", loaded, files.size());
    }

    /** JSON files under folder in mod data and the config directory, keyed namespace:path; config files win. */
    public static SortedMap<String, Path> files(String folder) {
        // Mod data is collected first and the config directory last, so a config file with the
        // same key replaces the mod one through put. Example:
        // data/tc4modern/tc4_recipes/wand/cap.json in a mod and
        // config/tc4modern/tc4_recipes/tc4modern/wand/cap.json both map to tc4modern:wand/cap, and
        // the config path wins.
        TreeMap<String, Path> files = new TreeMap<>();
        for (IModFileInfo info : ModList.get().getModFiles()) {
            collect(info.getFile().findResource("data"), true, folder, files);
        }
        collect(FMLPaths.CONFIGDIR.get().resolve("tc4modern").resolve(folder), false, folder, files);
        return files;
    }

    /** Host items resolved against the Forge registries, transported as legacy objects. */
    public static RecipeJson.HostItems hostItems(LegacyRuntime runtime) {
        // Returns a new bridge on each call; it holds only the runtime reference.
        return new HostItemsFromRuntime(runtime);
    }

    /**
     * In mod data the tree is namespace/kind; in the config directory the namespace folder is
     * itself the tree. A missing or non-directory folder adds nothing.
     */
    private static void collect(Path folder, boolean dataPack, String kind, Map<String, Path> into) {
        if (folder == null || !Files.isDirectory(folder)) {
            return;
        }
        try (var namespaces = Files.list(folder)) {
            for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                Path tree = dataPack ? namespace.resolve(kind) : namespace;
                if (!Files.isDirectory(tree)) {
                    continue;
                }
                try (var walk = Files.walk(tree)) {
                    for (Path file : walk.filter(Files::isRegularFile)
                            .filter(path -> path.getFileName().toString().endsWith(".json")).toList()) {
                        StringBuilder relative = new StringBuilder();
                        // Joins path components with "/" whatever the platform separator is, so
                        // keys look the same on every system.
                        for (Path part : tree.relativize(file)) {
                            relative.append(relative.isEmpty() ? "" : "/").append(part);
                        }
                        String name = namespace.getFileName().toString().replace("/", "");
                        // Strips the ".json" suffix; a later put with the same key overwrites the
                        // earlier entry.
                        into.put(name + ":" + relative.substring(0, relative.length() - ".json".length()), file);
                    }
                }
            }
        } catch (IOException failure) {
            // A listing or walk failure ends collection for this folder only; entries already
            // added stay in the map.
            LogUtils.getLogger().error("TC4 recipes: cannot list {}: {}", folder, failure.toString());
        }
    }

    private record HostItemsFromRuntime(LegacyRuntime runtime) implements RecipeJson.HostItems {
        @Override
        public LegacyStack stack(String itemId, int count, String nbt) {
            // A null id, or an id that maps to null or to Items.f_41852_, counts as unknown and is
            // rejected.
            ResourceLocation id = ResourceLocation.m_135820_(itemId);
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            if (item == null || item == Items.f_41852_) {
                throw new IllegalArgumentException("Unknown item: " + itemId);
            }
            // Called for each resolved id before the stack is built; its return value is not used
            // here.
            runtime.hostRepresentations().item(id.toString());
            ItemStack host = new ItemStack(item, count);
            // NBT is applied only when the JSON gave it; a parse failure becomes an
            // IllegalArgumentException naming the item.
            if (nbt != null) {
                try {
                    host.m_41751_(TagParser.m_129359_(nbt));
                } catch (CommandSyntaxException malformed) {
                    throw new IllegalArgumentException(
                            "Malformed nbt for " + itemId + ": " + malformed.getMessage(), malformed);
                }
            }
            // Converts through the mfcl:item_stack mapping; an empty result means the item has no
            // legacy form and is rejected. The legacy object is then snapshotted into the
            // LegacyStack that definitions store.
            LegacyObject legacy = runtime.mappings().toLegacy("mfcl:item_stack", host)
                    .orElseThrow(() -> new IllegalArgumentException("No original form for " + itemId));
            return runtime.snapshot(legacy);
        }
    }
}
