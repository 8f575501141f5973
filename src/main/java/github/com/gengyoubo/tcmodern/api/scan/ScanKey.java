/*
 * Identifies a scannable item, block or entity by kind plus namespaced registry ID, and derives
 * its research key from both.
 */
package github.com.gengyoubo.tcmodern.api.scan;

import java.util.Locale;
import java.util.Objects;

public record ScanKey(ScanKey.Kind kind, String id) {
    public enum Kind { ITEM, BLOCK, ENTITY }
    public ScanKey {
        Objects.requireNonNull(kind);
        // The path part excludes colons, so exactly one colon is allowed; uppercase letters throw.
        if (id == null || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Expected namespaced registry ID: " + id);
    }
    public static ScanKey item(String id) { return new ScanKey(Kind.ITEM, id); }
    public static ScanKey block(String id) { return new ScanKey(Kind.BLOCK, id); }
    public static ScanKey entity(String id) { return new ScanKey(Kind.ENTITY, id); }
    /**
     * For example, block minecraft:stone gives tcmodern/block/minecraft:stone.
     */
    public String researchKey() { return "tcmodern/" + kind.name().toLowerCase(Locale.ROOT) + "/" + id; }
}
