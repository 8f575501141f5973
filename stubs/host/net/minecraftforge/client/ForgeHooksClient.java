/*
 * Stand-in for Forge's ForgeHooksClient (not the real one): the client hooks this project calls.
 * Drawing a screen runs the screen's frame (m_88315_) and then posts ScreenEvent.Render.Post on
 * the FORGE bus, as the stand-in client does for each frame; nothing is drawn.
 */
package net.minecraftforge.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ForgeHooksClient {

    private ForgeHooksClient() {}

    /** Draws a frame of the screen with the mouse at (mouseX, mouseY). */
    public static void drawScreen(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        screen.m_88315_(graphics, mouseX, mouseY, partialTick);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY));
    }
}
