/* Stand-in for Minecraft's FormattedText (not the real one): text that can be measured and drawn, as a plain string. */
package net.minecraft.network.chat;

public interface FormattedText {

    /** The text as it reads, translations resolved. */
    String getString();

    /** Plain text. */
    static FormattedText m_130775_(String text) {
        return () -> text;
    }
}
