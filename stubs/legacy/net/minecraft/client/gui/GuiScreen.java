/*
 * Stand-in for the legacy net.minecraft.client.gui.GuiScreen (not the real class): a screen with
 * its size (field_146294_l width, field_146295_m height). Drawing is a no-op; mouseClicked and
 * drawScreen are the hooks a host forwards input to.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiScreen {
    public Minecraft mc;
    public int field_146294_l;
    public int field_146295_m;

    public void setWorldAndResolution(Minecraft minecraft, int width, int height) {
        mc = minecraft;
        field_146294_l = width;
        field_146295_m = height;
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    }

    public void mouseClicked(int mouseX, int mouseY, int button) {
    }
}
