/*
 * Stand-in for Minecraft's TitleScreen (not the real one): the screen the game shows when it has
 * started and no world is open. The stand-in host never shows it (the launcher joins its server
 * at once); it exists so that code can check whether it is the screen shown.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

    /** Stand-in only (the game makes it at start): the title screen, without widgets. */
    public TitleScreen() {
        super(Component.m_237119_());
    }
}
