/* Stand-in for Minecraft's StringTag (not the real one): one immutable string; SNBT "quoted". */
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {

    public StringTag {
        Objects.requireNonNull(value);
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** Double quotes unless the text has a double quote and no single one; \ and the quote escaped. */
    static String quote(String text) {
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == quote) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append(quote).toString();
    }
}
