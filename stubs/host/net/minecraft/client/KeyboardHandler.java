/*
 * Stand-in for Minecraft's KeyboardHandler (not the real one): the clipboard and the keys held,
 * and the way keyboard input reaches the screen shown: a pressed key first goes to
 * ScreenEvent.KeyPressed.Pre on the FORGE bus and, unless that is canceled, to the screen's
 * m_7933_; a typed character goes to its m_5534_. Without a screen, keys are not used.
 */
package net.minecraft.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = ConcurrentHashMap.newKeySet();
    private volatile String clipboard = "";

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Puts the text on the clipboard. */
    public void m_90911_(String text) {
        clipboard = text;
    }

    /** The clipboard's text (pasted by the text fields; a host may read it). */
    public String clipboard() {
        return clipboard;
    }

    /** Whether the key (a GLFW key code) is held down. */
    public boolean isKeyDown(int key) {
        return held.contains(key);
    }

    /**
     * Stand-in only (the game's window sends key presses): presses the key (GLFW key code, scan
     * code, GLFW modifier bits) and holds it until keyRelease; returns whether it was used.
     */
    public boolean keyPress(int key, int scanCode, int modifiers) {
        held.add(key);
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers))) {
            return true;
        }
        return screen.m_7933_(key, scanCode, modifiers);
    }

    /** Stand-in only (the game's window sends key releases): lets go of the key. */
    public void keyRelease(int key, int scanCode, int modifiers) {
        held.remove(key);
    }

    /** Stand-in only (the game's window sends typed text): types the character; returns whether it was used. */
    public boolean charTyped(char character, int modifiers) {
        Screen screen = minecraft.f_91080_;
        return screen != null && screen.m_5534_(character, modifiers);
    }
}
