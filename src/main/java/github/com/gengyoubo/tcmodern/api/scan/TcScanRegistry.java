/*
 * Keeps scan definitions in two maps, defaults and overrides, and resolves a key's aspects by
 * following parent links. Each definition has exactly one source: fixed aspects, a parent key, or
 * an original TC4 stack passed to a lookup function the caller supplies. Writes that change either
 * map increment a revision counter. Resolution reads a merged snapshot taken under the lock.
 */
package github.com.gengyoubo.tcmodern.api.scan;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Thread-safe registry of scan definitions, split into defaults and overrides. */
public final class TcScanRegistry {
    public record Definition(AspectValues aspects, ScanKey parent, LegacyStack original) {
        public Definition {
            // Counts the non-null sources; zero or several, such as aspects plus parent, throws.
            int sources = (aspects == null ? 0 : 1) + (parent == null ? 0 : 1) + (original == null ? 0 : 1);
            if (sources != 1) throw new IllegalArgumentException("Exactly one aspect source is required");
        }
        public static Definition aspects(AspectValues values) { return new Definition(Objects.requireNonNull(values), null, null); }
        public static Definition parent(ScanKey key) { return new Definition(null, Objects.requireNonNull(key), null); }
        public static Definition original(LegacyStack stack) { return new Definition(null, null, Objects.requireNonNull(stack)); }
    }

    /**
     * Filled by registerDefault and replaceDefault; register, inherit and inheritOriginal all go
     * through define into the overrides map.
     */
    private final Map<ScanKey, Definition> defaults = new LinkedHashMap<>();
    private final Map<ScanKey, Definition> overrides = new LinkedHashMap<>();
    /**
     * A registerDefault call that finds an existing entry leaves both the map and this counter
     * unchanged.
     */
    private long revision;

    public synchronized void register(ScanKey key, AspectValues values) { define(key, Definition.aspects(values)); }
    public synchronized void inherit(ScanKey key, ScanKey parent) { define(key, Definition.parent(parent)); }
    /** Takes the key's aspects from an original TC4 stack. */
    public synchronized void inheritOriginal(ScanKey key, LegacyStack original) { define(key, Definition.original(original)); }
    public synchronized void define(ScanKey key, Definition definition) {
        overrides.put(Objects.requireNonNull(key), Objects.requireNonNull(definition)); revision++;
    }

    /** Registers a default unless one already exists for the key. */
    public synchronized void registerDefault(ScanKey key, Definition definition) {
        // putIfAbsent returns null only when the key had no mapping, so an ignored duplicate skips
        // the increment.
        if (defaults.putIfAbsent(Objects.requireNonNull(key), Objects.requireNonNull(definition)) == null) revision++;
    }

    public synchronized long revision() { return revision; }

    /** Whether the key has an explicit override. */
    public synchronized boolean isOverride(ScanKey key) { return overrides.containsKey(key); }

    /** Replaces the default for the key unconditionally. */
    public synchronized void replaceDefault(ScanKey key, Definition definition) {
        defaults.put(Objects.requireNonNull(key), Objects.requireNonNull(definition)); revision++;
    }

    /** Returns an immutable snapshot of defaults merged with overrides; overrides win. */
    public synchronized Map<ScanKey, Definition> definitions() {
        // Defaults are copied first so putAll lets overrides replace them; Map.copyOf yields an
        // immutable map with unspecified iteration order.
        var merged = new LinkedHashMap<ScanKey, Definition>(defaults);
        merged.putAll(overrides);
        return Map.copyOf(merged);
    }

    /**
     * Only the snapshot is taken under the lock; the walk runs without holding it.
     */
    public Optional<AspectValues> resolve(ScanKey key, Function<LegacyStack, Optional<AspectValues>> originals) {
        return resolve(key, definitions(), originals);
    }

    public static Optional<AspectValues> resolve(ScanKey key, Map<ScanKey, Definition> definitions,
            Function<LegacyStack, Optional<AspectValues>> originals) {
        var walked = new HashSet<ScanKey>();
        while (true) {
            // Records each visited key; reaching one again, as in a to b to a, throws instead of
            // looping forever.
            if (!walked.add(key)) throw new IllegalStateException("Cyclic scan inheritance: " + key);
            var definition = definitions.get(key);
            // An undefined key, including a missing parent at the end of a chain, gives empty.
            if (definition == null) return Optional.empty();
            if (definition.aspects() != null) return Optional.of(definition.aspects());
            // The caller's function decides the result for original stacks, and it is returned as
            // is.
            if (definition.original() != null) return originals.apply(definition.original());
            key = definition.parent();
        }
    }
}
