/*
 * Starts the stand-in game through the launcher, once per JVM: the mods (tcmodernlib and the
 * tests' data-only mod) load on the client side and the operator player joins the integrated
 * server. Each later start() gives a fresh legacy runtime with the host glue, an empty game folder
 * and an empty data folder in the tests' mod file.
 */
package github.com.gengyoubo.tcmodern.lib;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.standin.HostGlue;
import github.com.gengyoubo.mfcl.standin.StandInRuntime;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import launcher.Launcher;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public final class TestGame {
    /** The tests' mod file: the folder holding this class and the tests' META-INF/mods.toml. */
    static final Path MOD_FILE = folderOf(TestGame.class);
    static StandInRuntime runtime;
    static ServerPlayer player;
    private static Launcher.Game launched;
    private static int games;

    private TestGame() {}

    /** The tests' data-only mod, found by Forge's mod loading beside tcmodernlib. */
    @Mod("tcmodernlib_tests")
    static final class TestMod {}

    public static synchronized StandInRuntime start() throws Exception {
        Path game = Path.of("target", "test-games", "game" + games++).toAbsolutePath();
        delete(game);
        delete(MOD_FILE.resolve("data"));
        if (launched == null) {
            launched = Launcher.start(game);
            runtime = launched.runtime();
        } else {
            runtime.close();
            runtime = HostGlue.install(StandInRuntime.open());
            ModLoader.loadMods(game);
        }
        player = launched.player();
        return runtime;
    }

    /**
     * The running game (started by start()): its client, server and player. Its runtime() is the
     * first one opened; start() returns the current one.
     */
    public static Launcher.Game game() {
        return launched;
    }

    /** A file under config/tc4modern/ of the game folder. */
    public static Path config(String path) {
        return FMLPaths.CONFIGDIR.get().resolve("tc4modern").resolve(path);
    }

    /** A file under data/ of the tests' mod file. */
    static Path data(String path) {
        return MOD_FILE.resolve("data").resolve(path);
    }

    public static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text.replace('\'', '"'), StandardCharsets.UTF_8);
    }

    /** A host stack of a registered item, with its tag given as SNBT (or null). */
    public static ItemStack host(String id, String snbt) throws Exception {
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.getValue(ResourceLocation.m_135820_(id)));
        if (snbt != null) stack.m_41751_(TagParser.m_129359_(snbt));
        return stack;
    }

    /** The live legacy stack for a host stack, through the "mfcl:item_stack" mapping. */
    static LegacyObject legacy(ItemStack stack) {
        return runtime.mappings().toLegacy("mfcl:item_stack", stack).orElseThrow();
    }

    /** Registers a host item once per JVM, as a mod would at registry time. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Item> T item(String id, T item) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (BuiltInRegistries.f_257033_.containsKey(key)) return (T) BuiltInRegistries.f_257033_.getValue(key);
        BuiltInRegistries.f_257033_.register(key, item);
        return item;
    }

    private static Path folderOf(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static void delete(Path folder) throws Exception {
        if (!Files.exists(folder)) return;
        try (Stream<Path> walk = Files.walk(folder)) {
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }
}
