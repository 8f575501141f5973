/*
 * Checks every tag and amount in the given map and keeps a sorted, read-only copy, so later
 * changes to the caller's map don't reach the record; the factory builds a one-entry instance.
 */
package github.com.gengyoubo.tcmodern.api.scan;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** Validated, unmodifiable aspect amounts for one scanned item or block. */
public record AspectValues(Map<String, Integer> amounts) {
    public AspectValues {
        var copy = new TreeMap<String, Integer>();
        amounts.forEach((tag, amount) -> {
            // Tags need a leading lowercase letter; amounts must be 1 to 32767, so 0 or 40000
            // throws.
            if (tag == null || !tag.matches("[a-z][a-z0-9_]*")
                    || amount == null || amount <= 0 || amount > Short.MAX_VALUE) {
                throw new IllegalArgumentException("Invalid TC4 aspect: " + tag + "=" + amount);
            }
            copy.put(tag, amount);
        });
        // An empty input map is also rejected here.
        if (copy.isEmpty() || copy.size() > 64) {
            throw new IllegalArgumentException("Expected 1..64 aspects");
        }
        amounts = Collections.unmodifiableMap(copy);
    }

    public static AspectValues of(String tag, int amount) { return new AspectValues(Map.of(tag, amount)); }
}
