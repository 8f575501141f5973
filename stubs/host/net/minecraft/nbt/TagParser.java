/*
 * Stand-in for Minecraft's TagParser (not the real one): reads SNBT into a CompoundTag. Numbers
 * take a type suffix (b, s, L, f, d, any case; a plain integer is an int and a plain decimal a
 * double), true/false are bytes, strings are unquoted ([A-Za-z0-9._+-]) or in ' or " with \
 * escapes, lists hold one type, and [B;..], [I;..], [L;..] are arrays of that element type. A
 * number out of its type's range stays a string. Errors throw CommandSyntaxException.
 */
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern DOUBLE_PLAIN = Pattern.compile(
            "[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(
            "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile(
            "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String input;
    private int cursor;

    /**
     * Private and taking a String in this stub, while the game's TagParser has a public
     * constructor over a brigadier StringReader; here only m_129359_ can start a parse.
     */
    private TagParser(String input) {
        this.input = input;
    }

    /** Parses text that holds exactly one compound, surrounding whitespace allowed. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readStruct();
        parser.skipWhitespace();
        if (parser.canRead()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        char next = peek();
        if (next == '{') {
            return readStruct();
        }
        return next == '[' ? readList() : readTypedValue();
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag compound = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = cursor;
            String key = readKey();
            if (key.isEmpty()) {
                cursor = start;
                throw error("Expected key");
            }
            expect(':');
            compound.put(key, readValue());
            if (!hasElementSeparator()) {
                break;
            }
            if (!canRead()) {
                throw error("Expected key");
            }
        }
        expect('}');
        return compound;
    }

    private Tag readList() throws CommandSyntaxException {
        if (cursor + 2 < input.length() && input.charAt(cursor + 2) == ';'
                && "BIL".indexOf(input.charAt(cursor + 1)) >= 0) {
            return readArray();
        }
        expect('[');
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        ListTag list = new ListTag();
        int type = -1;
        while (peek() != ']') {
            int start = cursor;
            Tag value = readValue();
            byte id = TagTypes.id(value);
            if (type < 0) {
                type = id;
            } else if (id != type) {
                cursor = start;
                throw error("Can't insert " + TagTypes.name(id) + " into list of " + TagTypes.name(type));
            }
            list.add(value);
            if (!hasElementSeparator()) {
                break;
            }
            if (!canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        char kind = input.charAt(cursor);
        cursor += 2;
        byte element = kind == 'B' ? TagTypes.BYTE : kind == 'I' ? TagTypes.INT : TagTypes.LONG;
        byte array = kind == 'B' ? TagTypes.BYTE_ARRAY : kind == 'I' ? TagTypes.INT_ARRAY : TagTypes.LONG_ARRAY;
        List<Tag> values = new ArrayList<>();
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        while (peek() != ']') {
            int start = cursor;
            Tag value = readValue();
            if (TagTypes.id(value) != element) {
                cursor = start;
                throw error("Can't insert " + TagTypes.name(TagTypes.id(value)) + " into " + TagTypes.name(array));
            }
            values.add(value);
            if (!hasElementSeparator()) {
                break;
            }
            if (!canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        if (kind == 'B') {
            byte[] data = new byte[values.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = ((ByteTag) values.get(i)).value();
            }
            return new ByteArrayTag(data);
        }
        if (kind == 'I') {
            return new IntArrayTag(values.stream().mapToInt(value -> ((IntTag) value).value()).toArray());
        }
        return new LongArrayTag(values.stream().mapToLong(value -> ((LongTag) value).value()).toArray());
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        skipWhitespace();
        if (canRead() && isQuote(peek())) {
            return new StringTag(readQuotedString());
        }
        String text = readUnquotedString();
        if (text.isEmpty()) {
            throw error("Expected value");
        }
        return type(text);
    }

    private static Tag type(String text) {
        try {
            if (FLOAT.matcher(text).matches()) {
                return new FloatTag(Float.parseFloat(text.substring(0, text.length() - 1)));
            }
            if (BYTE.matcher(text).matches()) {
                return new ByteTag(Byte.parseByte(text.substring(0, text.length() - 1)));
            }
            if (LONG.matcher(text).matches()) {
                return new LongTag(Long.parseLong(text.substring(0, text.length() - 1)));
            }
            if (SHORT.matcher(text).matches()) {
                return new ShortTag(Short.parseShort(text.substring(0, text.length() - 1)));
            }
            if (INT.matcher(text).matches()) {
                return new IntTag(Integer.parseInt(text));
            }
            if (DOUBLE.matcher(text).matches()) {
                return new DoubleTag(Double.parseDouble(text.substring(0, text.length() - 1)));
            }
            if (DOUBLE_PLAIN.matcher(text).matches()) {
                return new DoubleTag(Double.parseDouble(text));
            }
        } catch (NumberFormatException outOfRange) {
            // Falls through: the text stays a string.
        }
        if ("true".equalsIgnoreCase(text)) {
            return new ByteTag((byte) 1);
        }
        if ("false".equalsIgnoreCase(text)) {
            return new ByteTag((byte) 0);
        }
        return new StringTag(text);
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected key");
        }
        return isQuote(peek()) ? readQuotedString() : readUnquotedString();
    }

    private String readQuotedString() throws CommandSyntaxException {
        char quote = input.charAt(cursor++);
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = input.charAt(cursor++);
            if (escaped) {
                if (c != quote && c != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '\\" + c + "' in quoted string");
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquoted(peek())) {
            cursor++;
        }
        return input.substring(start, cursor);
    }

    private boolean hasElementSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char expected) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != expected) {
            throw error("Expected '" + expected + "'");
        }
        cursor++;
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    private boolean canRead() {
        return cursor < input.length();
    }

    private char peek() {
        return input.charAt(cursor);
    }

    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    private static boolean isUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, input, cursor);
    }
}
