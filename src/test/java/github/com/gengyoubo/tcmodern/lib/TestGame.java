/*
 * Starts the stand-in game the way Forge and MFCL do. Once per JVM the mods are loaded on the
 * client side; the tests' own mod (TestMod) does in its constructor what TcModernLib's constructor
 * does, until that class joins the build. Each start() then gives a fresh legacy runtime with the
 * host glue, an empty game folder, an empty data folder in the tests' mod file and a server with
 * one joined player.
 */
package github.com.gengyoubo.tcmodern.lib;

import com.mojang.authlib.GameProfile;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.standin.HostGlue;
import github.com.gengyoubo.mfcl.standin.StandInRuntime;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;
import github.com.gengyoubo.tcmodern.lib.creative.LateCreativeVariants;
import github.com.gengyoubo.tcmodern.lib.essentia.AspectCapabilities;
import github.com.gengyoubo.tcmodern.lib.json.SmithingRecipeFiles;
import github.com.gengyoubo.tcmodern.lib.scan.ModernScanning;
import github.com.gengyoubo.tcmodern.lib.wand.TcSavedWandRecovery;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

final class TestGame {
    /** The tests' mod file: the folder holding this class and the tests' META-INF/mods.toml. */
    static final Path MOD_FILE = folderOf(TestGame.class);
    static StandInRuntime runtime;
    static ServerPlayer player;
    private static int games;

    private TestGame() {}

    /** Constructed by Forge's mod loading; registers what TcModernLib's constructor registers. */
    @Mod("tcmodernlib_tests")
    static final class TestMod {
        TestMod(FMLJavaModLoadingContext context) {
            ModernScanning.install();
            LateCreativeVariants.install(context.getModEventBus());
            MinecraftForge.EVENT_BUS.addListener(TcSavedWandRecovery::chunkLoaded);
            context.getModEventBus().addListener(AspectCapabilities::register);
            TcSmithingRecipes.register("tcmodernlib", SmithingRecipeFiles::recipes);
        }
    }

    static synchronized StandInRuntime start() throws Exception {
        if (runtime != null) runtime.close();
        Path game = Path.of("target", "test-games", "game" + games++).toAbsolutePath();
        delete(game);
        delete(MOD_FILE.resolve("data"));
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, game.toString());
        runtime = HostGlue.install(StandInRuntime.open());
        if (games == 1) {
            FMLEnvironment.dist = Dist.CLIENT;
            ModLoader.loadMods(game);
        }
        MinecraftServer server = new MinecraftServer();
        player = new ServerPlayer(server, new Level(false), new GameProfile(UUID.randomUUID(), "Dev"));
        server.playerList().join(player);
        return runtime;
    }

    /** A file under config/tc4modern/ of the game folder. */
    static Path config(String path) {
        return FMLPaths.CONFIGDIR.get().resolve("tc4modern").resolve(path);
    }

    /** A file under data/ of the tests' mod file. */
    static Path data(String path) {
        return MOD_FILE.resolve("data").resolve(path);
    }

    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text.replace('\'', '"'), StandardCharsets.UTF_8);
    }

    /** A host stack of a registered item, with its tag given as SNBT (or null). */
    static ItemStack host(String id, String snbt) throws Exception {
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
    static synchronized <T extends Item> T item(String id, T item) {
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
