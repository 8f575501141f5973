/*
 * Stand-in for the legacy net.minecraft.nbt.JsonToNBT (not the real class): parses the SNBT that
 * the tag stand-ins write. Compounds {k:v}, lists [a,b], [I;..] and [B;..] arrays, quoted strings
 * ("..." or '...', with \ escapes), numbers with b/s/L/f/d suffixes, plain ints, decimals as
 * doubles, true/false as bytes, and any other unquoted word as a string.
 */
package net.minecraft.nbt;

public final class JsonToNBT {
    private final String text;
    private int pos;

    private JsonToNBT(String text) {
        this.text = text;
    }

    /** Parses one SNBT value; trailing text other than whitespace is an error. */
    public static NBTBase func_150315_a(String snbt) throws NBTException {
        if (snbt == null) throw new NBTException("No SNBT");
        JsonToNBT parser = new JsonToNBT(snbt);
        NBTBase value = parser.value();
        parser.skip();
        if (parser.pos != snbt.length()) throw parser.error("Trailing data");
        return value;
    }

    private NBTBase value() throws NBTException {
        skip();
        if (pos >= text.length()) throw error("Expected a value");
        char c = text.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return new NBTTagString(quoted());
        return scalar(word());
    }

    private NBTTagCompound compound() throws NBTException {
        NBTTagCompound tag = new NBTTagCompound();
        pos++;
        skip();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            skip();
            char c = peek();
            boolean quotedKey = c == '"' || c == '\'';
            String key = quotedKey ? quoted() : word();
            if (key.isEmpty() && !quotedKey) throw error("Expected a key");
            expect(':');
            tag.setTag(key, value());
            if (!separator('}')) return tag;
        }
    }

    private NBTBase list() throws NBTException {
        pos++;
        // This stub reads the typed array prefixes [I; and [B; and turns a plain bracketed list of
        // numbers, such as [1,2,3], into a list tag. Legacy JsonToNBT has no typed prefix and
        // reads a bracket of plain integers as an int array instead.
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "IB".indexOf(text.charAt(pos)) >= 0) {
            boolean ints = text.charAt(pos) == 'I';
            pos += 2;
            java.util.List<NBTBase> values = new java.util.ArrayList<>();
            skip();
            if (peek() == ']') pos++;
            else do values.add(value()); while (separator(']'));
            int[] ia = new int[values.size()];
            byte[] ba = new byte[values.size()];
            for (int i = 0; i < values.size(); i++) {
                NBTBase v = values.get(i);
                if (ints && v instanceof NBTTagInt n) ia[i] = n.get();
                else if (!ints && v instanceof NBTTagByte n) ba[i] = n.get();
                else throw error("Wrong element in " + (ints ? "int" : "byte") + " array: " + v);
            }
            return ints ? new NBTTagIntArray(ia) : new NBTTagByteArray(ba);
        }
        NBTTagList list = new NBTTagList();
        skip();
        if (peek() == ']') {
            pos++;
            return list;
        }
        do {
            try {
                list.appendTag(value());
            } catch (IllegalArgumentException mixed) {
                throw error(mixed.getMessage());
            }
        } while (separator(']'));
        return list;
    }

    /** After an element: true for a comma, false for the closing bracket. */
    private boolean separator(char close) throws NBTException {
        skip();
        char c = peek();
        pos++;
        if (c == ',') return true;
        if (c == close) return false;
        throw error("Expected ',' or '" + close + "'");
    }

    private String quoted() throws NBTException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                c = text.charAt(pos++);
            }
            out.append(c);
        }
        throw error("Unterminated string");
    }

    private String word() {
        int start = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isWordChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || ".+-_".indexOf(c) >= 0;
    }

    private NBTBase scalar(String word) throws NBTException {
        if (word.isEmpty()) throw error("Expected a value");
        if (word.equals("true")) return new NBTTagByte((byte) 1);
        if (word.equals("false")) return new NBTTagByte((byte) 0);
        char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
        String body = word.substring(0, word.length() - 1);
        try {
            if (word.matches("[-+]?(\\d+)[bBsSlL]")) {
                return switch (suffix) {
                    case 'b' -> new NBTTagByte(Byte.parseByte(body));
                    case 's' -> new NBTTagShort(Short.parseShort(body));
                    default -> new NBTTagLong(Long.parseLong(body));
                };
            }
            String decimal = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
            if (word.matches(decimal + "[fF]") || word.matches("[-+]?(NaN|Infinity)[fF]")) {
                return new NBTTagFloat(Float.parseFloat(body));
            }
            if (word.matches(decimal + "[dD]") || word.matches("[-+]?(NaN|Infinity)[dD]")) {
                return new NBTTagDouble(Double.parseDouble(body));
            }
            if (word.matches("[-+]?\\d+")) return new NBTTagInt(Integer.parseInt(word));
            if (word.matches(decimal)) return new NBTTagDouble(Double.parseDouble(word));
        } catch (NumberFormatException outOfRange) {
            // An out-of-range number reads as a plain string.
        }
        return new NBTTagString(word);
    }

    private void expect(char c) throws NBTException {
        skip();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private char peek() throws NBTException {
        if (pos >= text.length()) throw error("Unexpected end");
        return text.charAt(pos);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private NBTException error(String message) {
        return new NBTException(message + " at " + pos + ": " + text);
    }
}
