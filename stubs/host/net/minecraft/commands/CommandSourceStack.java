/*
 * Stand-in for Minecraft's CommandSourceStack (not the real one): who runs a command, a player or
 * (with no player) the server itself at permission level 4, on a server. Success and failure
 * messages are recorded in order, so a host can print them and a test can read them.
 */
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private static final int SERVER_LEVEL = 4;

    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final List<Reply> replies = new ArrayList<>();

    /** One message sent back to the source; failure marks the game's red error text. */
    public record Reply(Component message, boolean failure) {}

    /** Stand-in only (the game makes one per command run): the player's source, or the server's with null. */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Whether the source has the permission level (a player's own level, the server's 4). */
    public boolean m_6761_(int level) {
        return player != null ? player.m_20310_(level) : SERVER_LEVEL >= level;
    }

    /** Sends an error message to the source. */
    public void m_81352_(Component message) {
        replies.add(new Reply(message, true));
    }

    /** Sends a success message to the source; broadcastToOps (telling the other operators) is not modelled. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        replies.add(new Reply(message.get(), false));
    }

    /** The server the command runs on. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** Stand-in only (read by EntityArgument's @s and @p): the player running the command, or null. */
    @Nullable
    public ServerPlayer player() {
        return player;
    }

    /** Stand-in only: the messages sent back so far, in order. */
    public List<Reply> replies() {
        return List.copyOf(replies);
    }
}
