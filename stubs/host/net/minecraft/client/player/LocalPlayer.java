/*
 * Stand-in for Minecraft's LocalPlayer (not the real one): the client's copy of its player on the
 * server it joined. Its permission level is the server player's, as the server keeps the client
 * told of it; messages shown to it are recorded (Player.messages).
 */
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    /** Stand-in only (made by Minecraft.joinServer): the client's copy of that server player. */
    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.m_36316_());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public boolean m_20310_(int level) {
        return serverPlayer.m_20310_(level);
    }

    /** Stand-in only (the sender of SimpleChannel.sendToServer): the server's player this client plays. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
