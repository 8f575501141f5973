/* Stand-in for Minecraft's ServerPlayer (not the real one): a player on a server, in a world. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** The server the player is on. */
    public final MinecraftServer f_8924_;
    private final Level level;

    public ServerPlayer(MinecraftServer server, Level level, GameProfile gameProfile) {
        super(gameProfile);
        this.f_8924_ = server;
        this.level = level;
    }

    /** The world the player is in. */
    public Level m_284548_() {
        return level;
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + m_36316_().getName() + "]";
    }
}
