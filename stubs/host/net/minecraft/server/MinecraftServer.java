/*
 * Stand-in for Minecraft's MinecraftServer (not the real one): a server with its player list and
 * its commands, which are registered when it is made: RegisterCommandsEvent on the FORGE bus.
 */
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** Stand-in only (the game starts a server from a world): a server without players; load mods first. */
    public MinecraftServer() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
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
