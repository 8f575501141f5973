/*
 * Stand-in for Minecraft's Player (not the real one): a living entity with a game profile, a
 * permission level and an inventory; the messages shown to the player are recorded in order.
 */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Inventory inventory = new Inventory();
    private volatile int permissionLevel;

    /** A message shown to the player, in the chat or (actionBar) above the hotbar. */
    public record Message(Component text, boolean actionBar) {}

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    /** Whether the player's permission level is at least level (2 and up: operator commands). */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** The player's name as text. */
    public Component m_5446_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** Whether the player may use operator-only items (permission level 2 and up). */
    public boolean m_36337_() {
        return m_20310_(2);
    }

    /** Shows the player a message, in the chat or (actionBar) above the hotbar. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    /** Stand-in only: the messages shown to the player so far, in order. */
    public List<Message> messages() {
        return List.copyOf(messages);
    }

    /** Stand-in only (the game takes it from the operator list): sets the permission level, 0 to 4. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
