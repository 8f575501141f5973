/*
 * Stand-in for the legacy net.minecraft.util.StatCollector (not the real class): translation
 * lookups over the StringTranslate tables. func_74838_a translates (the key itself when there is
 * no text); func_94522_b tells whether a text exists.
 */
package net.minecraft.util;

public final class StatCollector {

    private StatCollector() {
    }

    public static String func_74838_a(String key) {
        String value = key == null ? null : StringTranslate.find(key);
        return value == null ? key : value;
    }

    public static boolean func_94522_b(String key) {
        return key != null && StringTranslate.find(key) != null;
    }
}
