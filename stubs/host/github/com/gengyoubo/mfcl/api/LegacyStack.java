/*
 * Stand-in for MFCL's detached legacy item stack (not the real MFCL): a "Mod:name" key, metadata
 * (32767 is the wildcard), a count and the SNBT of its tag ("" for none).
 */
package github.com.gengyoubo.mfcl.api;

public record LegacyStack(String key, int metadata, int count, String snbt) {

    public LegacyStack {
        int colon = key == null ? -1 : key.indexOf(':');
        if (colon <= 0 || colon == key.length() - 1) {
            throw new IllegalArgumentException("Expected a Mod:name item key: " + key);
        }
        if (metadata < 0 || metadata > 32767) {
            throw new IllegalArgumentException("Metadata out of range: " + metadata);
        }
        if (count < 0) throw new IllegalArgumentException("Negative count: " + count);
        if (snbt == null) snbt = "";
    }
}
