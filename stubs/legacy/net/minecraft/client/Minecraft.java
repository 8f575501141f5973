/*
 * Stand-in for the legacy net.minecraft.client.Minecraft (not the real class): the client
 * singleton (func_71410_x) with its current screen (field_71462_r) and local player (thePlayer).
 * displayGuiScreen makes a screen (or none) current and has the host show it: on a modern client
 * the MFCL bridge hosts it, which sizes it and keeps thePlayer; without one it is sized to the
 * display here.
 */
package net.minecraft.client;

import github.com.gengyoubo.mfcl.client.ClientContainerBridge;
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

    /** Shows a screen, or none for null. */
    public void displayGuiScreen(GuiScreen screen) {
        field_71462_r = screen;
        if (ClientContainerBridge.display(screen)) return;
        if (screen != null) screen.setWorldAndResolution(this, displayWidth, displayHeight);
    }
}
