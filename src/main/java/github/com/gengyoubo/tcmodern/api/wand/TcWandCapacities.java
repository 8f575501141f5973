/*
 * Holds a class-locked, insertion-ordered set of capacity prefixes, seeded with the default;
 * registering returns a handle that removes the prefix on close, and readers get an unmodifiable
 * copy.
 */
package github.com.gengyoubo.tcmodern.api.wand;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Controlled registry of wand capacity prefixes. */
public final class TcWandCapacities {
    public static final String DEFAULT_PREFIX = "tcmodernlib_capacity_";
    private static final Set<String> PREFIXES =
            new LinkedHashSet<>(List.of(DEFAULT_PREFIX));

    private TcWandCapacities() {
    }

    public static synchronized AutoCloseable registerPrefix(String prefix) {
        // Accepts 2 to 97 characters: a lowercase letter, up to 95 of [a-z0-9_], then a trailing
        // underscore, so "ab_" passes but "ab" and "1a_" fail.
        if (prefix == null || !prefix.matches("[a-z][a-z0-9_]{0,95}_")) {
            throw new IllegalArgumentException("Invalid capacity prefix");
        }
        if (!PREFIXES.add(prefix)) {
            throw new IllegalArgumentException(
                    "Capacity prefix already registered: " + prefix);
        }
        return () -> {
            synchronized (TcWandCapacities.class) {
                PREFIXES.remove(prefix);
            }
        };
    }

    public static synchronized List<String> prefixes() {
        return List.copyOf(PREFIXES);
    }
}
