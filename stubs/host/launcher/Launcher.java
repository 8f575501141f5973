/*
 * The stand-in host's launcher (not the game's): it does the host's part and no more. It opens
 * the MFCL stand-in runtime over the legacy stand-ins, loads the mods as Forge does (which
 * constructs TcModernLib and runs its load-complete work), starts an integrated server (which
 * loads the item tags) with one operator player and its client, runs JEI's part once the player
 * has joined (JeiStandInRuntime) and prints each JEI category with its number of recipes, then
 * runs each line typed on standard input as that player's command and prints every reply, until
 * the input ends or the client is stopped. The game folder is the system property
 * tcmodernlib.gameDir (default run).
 */
package launcher;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import github.com.gengyoubo.mfcl.standin.HostGlue;
import github.com.gengyoubo.mfcl.standin.StandInRuntime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mezz.jei.JeiStandInRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class Launcher {

    /** The running game: the legacy runtime, JEI, the client, the integrated server and its player. */
    public record Game(StandInRuntime runtime, JeiStandInRuntime jei, Minecraft client, MinecraftServer server,
            ServerPlayer player) {

        /** Runs a command as the player and returns its replies and the chat both sides got. */
        public List<String> run(String command) {
            int serverChat = player.messages().size();
            int clientChat = client.f_91074_.messages().size();
            CommandSourceStack source = new CommandSourceStack(server, player);
            List<String> lines = new ArrayList<>();
            try {
                server.commands().execute(command.startsWith("/") ? command.substring(1) : command, source);
            } catch (CommandSyntaxException failure) {
                lines.add("error: " + failure.getMessage());
            }
            source.replies().forEach(reply -> lines.add((reply.failure() ? "error: " : "") + reply.message().getString()));
            chat(player, serverChat, "server", lines);
            chat(client.f_91074_, clientChat, "client", lines);
            return lines;
        }

        private static void chat(Player player, int from, String side, List<String> lines) {
            player.messages().stream().skip(from).forEach(message -> lines.add(side + " chat: " + message.text().getString()));
        }
    }

    private Launcher() {}

    /** Starts the game once per process over a game folder. */
    public static Game start(Path gameDirectory) {
        StandInRuntime runtime = HostGlue.install(StandInRuntime.open());
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft client = new Minecraft(gameDirectory.toAbsolutePath().normalize().toFile(), 427, 240);
        ModLoader.loadMods(gameDirectory);
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, new Level(false), new GameProfile(UUID.randomUUID(), "Dev"));
        player.setPermissionLevel(4);
        client.joinServer(server, player, true);
        JeiStandInRuntime jei = JeiStandInRuntime.start();
        return new Game(runtime, jei, client, server, player);
    }

    public static void main(String[] args) throws Exception {
        Game game = start(Path.of(System.getProperty("tcmodernlib.gameDir", "run")));
        game.jei().lines().forEach(line -> System.out.println("JEI: " + line));
        System.out.println("Ready: " + game.player().m_36316_().getName() + " (operator) on the integrated server."
                + " Type a command, e.g. tcmodernlib research reload");
        var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; game.client().isRunning() && (line = input.readLine()) != null; ) {
            if (!line.isBlank()) game.run(line.strip()).forEach(System.out::println);
        }
    }
}
