/*
 * Stand-in for Minecraft's Component (not the real one): chat and GUI text, literal or translated
 * through the language files on the class path (see Translations) with its arguments, followed by
 * appended parts.
 */
package net.minecraft.network.chat;

public interface Component extends FormattedText {

    /** Literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** The translation of the key (the key itself when it has none). */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** The translation of the key with %s (in order) and %n$s (by position) replaced by the arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    /** No text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** A copy that can be changed without changing this one. */
    MutableComponent m_6881_();
}
