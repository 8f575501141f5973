/*
 * Stand-in for the legacy net.minecraft.client.gui.GuiScreen (not the real class): a screen with
 * its size (field_146294_l width, field_146295_m height). setWorldAndResolution sizes it and runs
 * initGui; updateScreen runs each tick, drawScreen each frame (drawing is a no-op), mouseClicked
 * and mouseMovedOrUp on a press and a release, keyTyped on a key (legacy key codes: 1 is Escape,
 * which closes the screen). These are the hooks a host forwards to.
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
        initGui();
    }

    public void initGui() {
    }

    public void updateScreen() {
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    }

    public void mouseClicked(int mouseX, int mouseY, int button) {
    }

    public void mouseMovedOrUp(int mouseX, int mouseY, int button) {
    }

    public void keyTyped(char character, int keyCode) {
        if (keyCode == 1) client().displayGuiScreen(null);
    }

    /** The client the screen is shown on. */
    protected Minecraft client() {
        return mc != null ? mc : Minecraft.func_71410_x();
    }
}
