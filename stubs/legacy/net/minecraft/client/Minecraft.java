/*
 * Stand-in for the legacy net.minecraft.client.Minecraft (not the real class): the client
 * singleton (func_71410_x) with its current screen (field_71462_r) and local player.
 */
package net.minecraft.client;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public GuiScreen field_71462_r;
    public EntityPlayer thePlayer;
    public int displayWidth = 427;
    public int displayHeight = 240;

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    /** Shows a screen sized to the display, or none for null. */
    public void displayGuiScreen(GuiScreen screen) {
        field_71462_r = screen;
        if (screen != null) screen.setWorldAndResolution(this, displayWidth, displayHeight);
    }
}
