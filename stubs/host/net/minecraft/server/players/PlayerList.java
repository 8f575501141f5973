/* Stand-in for Minecraft's PlayerList (not the real one): the players on a server, in joining order. */
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** The players, as an unmodifiable live view. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** Stand-in only (the game places players as they log in): adds a player once. */
    public void join(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }
}
