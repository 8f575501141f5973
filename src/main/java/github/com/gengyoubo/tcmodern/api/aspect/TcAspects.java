/*
 * Reads Thaumcraft's aspect registry into immutable TcAspect records and constructs new compound
 * aspects from two existing ones. snapshot and register first check that the runtime is open and
 * Thaumcraft is loaded. snapshot then converts each registry value through read. register
 * validates its input, reuses snapshot to find a clashing component pair, and converts the newly
 * constructed legacy aspect with the same read.
 */
package github.com.gengyoubo.tcmodern.api.aspect;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Reads and extends the live Thaumcraft aspect registry. */
public final class TcAspects {

    private TcAspects() {}

    /** Returns a copy of the current registry, skipping entries that cannot be read. */
    public static List<TcAspect> snapshot(LegacyRuntime runtime) {
        // A closed runtime or missing Thaumcraft yields an empty list here, while register throws
        // in the same case.
        if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) return List.of();
        Map<Object, Object> values = runtime.values()
                .map(runtime.accessor(TcAspectAccessors.Registry.class).aspects());
        var aspects = new ArrayList<TcAspect>();
        for (Object value : values.values()) {
            // A RuntimeException on one entry, such as a value that is not a LegacyObject or a
            // blank tag rejected by TcAspect, drops only that entry.
            try { aspects.add(read(runtime, (LegacyObject) value)); }
            catch (RuntimeException ignored) {}
        }
        return List.copyOf(aspects);
    }

    /** Registers a validated non-primal aspect and returns its hydrated view. */
    public static TcAspect register(LegacyRuntime runtime, String tag, int color,
                                    String primaryComponent, String secondaryComponent, String texture) {
        if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) {
            throw new IllegalStateException("Thaumcraft runtime is not available");
        }
        // Example: "ignis2" passes, while "Ignis", "2ignis" and "" fail.
        if (!tag.matches("[a-z][a-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid aspect tag: " + tag);
        }
        int colon = texture.indexOf(':');
        // Example: "mymod:textures/x.png" has its colon at 5 and passes; ":x" (colon 0), "mymod:"
        // (colon last), "nocolon" (-1) and "MyMod:x" are rejected.
        if (colon <= 0 || colon == texture.length() - 1 || !texture.equals(texture.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Expected a lowercase namespace:path texture: " + texture);
        }

        var lookup = runtime.accessor(TcAspectAccessors.AspectLookup.class);
        // All checks run before the factories are called, so a rejected call constructs no legacy
        // objects.
        if (lookup.find(tag) != null) throw new IllegalArgumentException("Aspect already registered: " + tag);
        LegacyObject first = component(lookup, primaryComponent);
        LegacyObject second = component(lookup, secondaryComponent);

        var components = List.of(primaryComponent, secondaryComponent);
        // Sorting makes order irrelevant: aer plus ignis fails if an aspect already lists ignis,
        // aer. Primal aspects have no components, so they never match.
        var duplicate = snapshot(runtime).stream()
                .filter(known -> sorted(known.components()).equals(sorted(components)))
                .findFirst();
        if (duplicate.isPresent()) {
            throw new IllegalArgumentException(primaryComponent + " + " + secondaryComponent
                    + " already make " + duplicate.get().tag());
        }

        LegacyObject image = runtime.accessor(TcAspectAccessors.ResourceFactory.class)
                .create(texture.substring(0, colon), texture.substring(colon + 1));
        // The new object is read back through read, so the result shows what the legacy aspect
        // reports, not the arguments passed in.
        return read(runtime, runtime.accessor(TcAspectAccessors.AspectFactory.class)
                .create(tag, color, new LegacyObject[] {first, second}, image, 1));
    }

    private static List<String> sorted(List<String> tags) {
        return tags.stream().sorted().toList();
    }

    private static LegacyObject component(TcAspectAccessors.AspectLookup lookup, String tag) {
        LegacyObject value = lookup.find(tag);
        if (value == null) throw new IllegalArgumentException("Unknown component aspect: " + tag);
        return value;
    }

    private static TcAspect read(LegacyRuntime runtime, LegacyObject value) {
        var accessor = runtime.accessor(TcAspectAccessors.Aspect.class, value);
        // A missing image becomes "", the same value TcAspect uses for a null texture.
        String image = "";
        LegacyObject resourceObject = accessor.image();
        if (resourceObject != null) {
            var resource = runtime.accessor(TcAspectAccessors.Resource.class, resourceObject);
            image = resource.namespace() + ':' + resource.path();
        }
        var parts = new ArrayList<String>();
        LegacyObject[] rawParts = accessor.components();
        if (rawParts != null) for (LegacyObject part : rawParts) {
            // Null parts are skipped, so the list can be shorter than the legacy array.
            if (part != null) parts.add(runtime.accessor(TcAspectAccessors.Aspect.class, part).tag());
        }
        return new TcAspect(accessor.tag(), accessor.color(), image, parts);
    }
}
