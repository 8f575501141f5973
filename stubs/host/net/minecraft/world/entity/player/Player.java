/* Stand-in for Minecraft's Player (not the real one): a living entity with a game profile and a permission level. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private volatile int permissionLevel;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** Whether the player's permission level is at least level (2 and up: operator commands). */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Stand-in only (the game takes it from the operator list): sets the permission level, 0 to 4. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
