/*
 * Stand-in for Minecraft's PlayerList (not the real one): the players on a server, in joining
 * order. A player joins as in the game: placed in the list, sent the data (OnDatapackSyncEvent for
 * that player), then announced (PlayerEvent.PlayerLoggedInEvent), both on the FORGE bus.
 */
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** The players, as an unmodifiable live view. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /**
     * Stand-in only (the game places players as they log in): adds a player once and posts the
     * login events (again on every call, as for a player logging in anew).
     */
    public void join(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
}
