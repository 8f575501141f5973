/* Stand-in for Minecraft's I18n (not the real one): translations of the current language (see Translations). */
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Translations;

public final class I18n {

    private I18n() {}

    /** The translation of the key with its arguments, or the key itself when it has none. */
    public static String m_118938_(String key, Object... args) {
        return Translations.translate(key, args);
    }

    /** Whether the key has a translation. */
    public static boolean m_118936_(String key) {
        return Translations.get(key) != null;
    }
}
