/* Stand-in for Minecraft's LanguageInfo (not the real one): a language the client offers, by its English name. */
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public record LanguageInfo(String name) {

    /** The name to show. */
    public Component m_264517_() {
        return Component.m_237113_(name);
    }
}
