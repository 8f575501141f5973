/* Stand-in for Minecraft's MinecraftServer (not the real one): a server with its player list. */
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();

    /** Stand-in only (the game's getter is not called by this project): the players on this server. */
    public PlayerList playerList() {
        return playerList;
    }
}
