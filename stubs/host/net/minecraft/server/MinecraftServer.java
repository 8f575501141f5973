/*
 * Stand-in for Minecraft's MinecraftServer (not the real one): a server with its player list and
 * its commands. When it is made, it registers the commands (RegisterCommandsEvent on the FORGE
 * bus), then loads its data (loadData): the item tags, then TagsUpdatedEvent.
 */
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** Stand-in only (the game starts a server from a world): a server without players; load mods first. */
    public MinecraftServer() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        loadData();
    }

    /**
     * Stand-in only (the game loads its data when it starts and on /reload): binds the item tags of
     * data/<namespace>/tags/items/**.json in every mod file, then in each folder under the game
     * folder's datapacks/ (standing for the world's data packs), and posts TagsUpdatedEvent as the
     * server does after a data load. A later file adds to a tag, or replaces it with "replace":
     * true; "#<tag>" takes in another tag's items. A tag naming an unknown item or tag is left out
     * with an error, as the game leaves it out.
     */
    public void loadData() {
        List<Path> packs = new ArrayList<>();
        ModList.get().getModFiles().forEach(file -> packs.add(file.getFile().findResource("data")));
        Map<ResourceLocation, List<String>> files = new LinkedHashMap<>();
        try {
            Path datapacks = FMLPaths.GAMEDIR.get().resolve("datapacks");
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> list = Files.list(datapacks)) {
                    list.filter(Files::isDirectory).sorted().forEach(pack -> packs.add(pack.resolve("data")));
                }
            }
            for (Path data : packs) {
                readTags(data, files);
            }
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot read the data packs", failure);
        }
        Map<TagKey<Item>, Set<Item>> tags = new HashMap<>();
        for (ResourceLocation id : files.keySet()) {
            try {
                tags.put(TagKey.m_203882_(Registries.f_256913_, id), resolve(id, files, new HashSet<>()));
            } catch (IllegalArgumentException missing) {
                LogUtils.getLogger().error("Couldn't load tag {}: {}", id, missing.getMessage());
            }
        }
        BuiltInRegistries.f_257033_.bindTags(tags);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(BuiltInRegistries.access(), false, false));
    }

    /** Adds the entries of each item tag file under data to files, by tag id. */
    private static void readTags(Path data, Map<ResourceLocation, List<String>> files) throws IOException {
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.sorted().toList()) {
                Path folder = namespace.resolve("tags").resolve("items");
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                try (Stream<Path> walk = Files.walk(folder)) {
                    for (Path file : walk.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                        String name = folder.relativize(file).toString().replace('\\', '/');
                        List<String> values = files.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(
                                namespace.getFileName().toString().replace("/", ""),
                                name.substring(0, name.length() - ".json".length())), id -> new ArrayList<>());
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        if (json.has("replace") && json.get("replace").getAsBoolean()) {
                            values.clear();
                        }
                        json.getAsJsonArray("values").forEach(value -> values.add(value.getAsString()));
                    }
                }
            }
        }
    }

    /** The items of a tag, its references followed; open holds the tags being resolved. */
    private static Set<Item> resolve(ResourceLocation id, Map<ResourceLocation, List<String>> files,
            Set<ResourceLocation> open) {
        if (!files.containsKey(id) || !open.add(id)) {
            throw new IllegalArgumentException("missing or cyclic tag #" + id);
        }
        Set<Item> items = new LinkedHashSet<>();
        for (String value : files.get(id)) {
            ResourceLocation entry = ResourceLocation.m_135820_(value.startsWith("#") ? value.substring(1) : value);
            if (value.startsWith("#")) {
                items.addAll(resolve(entry, files, open));
            } else if (entry != null && BuiltInRegistries.f_257033_.containsKey(entry)) {
                items.add(BuiltInRegistries.f_257033_.getValue(entry));
            } else {
                throw new IllegalArgumentException("missing item " + value);
            }
        }
        open.remove(id);
        return items;
    }

    /** The players on this server. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /**
     * Runs the task on the server's thread; the stand-in's server has no thread of its own, so it
     * runs now. The future completes when it has run, exceptionally with the exception it threw.
     */
    public CompletableFuture<Void> m_18707_(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    /**
     * Stand-in only (the game runs what players type): the commands, e.g.
     * commands().execute("tcmodernlib research reload", new CommandSourceStack(server, player)).
     */
    public CommandDispatcher<CommandSourceStack> commands() {
        return commands;
    }
}
