/*
 * Maps between metadata numbers and the eight variants of TC4's custom-ore block, and builds a
 * complete table of host block states from the runtime, failing as soon as one is absent.
 */
package github.com.gengyoubo.tcmodern.api.world;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/** The metadata states of TC4's custom-ore block; the ordinal is the metadata. */
public enum OriginalOre {
    /**
     * Declaration order fixes the metadata: CINNABAR is 0 and AMBER 7, so reordering changes every
     * value.
     */
    CINNABAR,
    AIR_INFUSED,
    FIRE_INFUSED,
    WATER_INFUSED,
    EARTH_INFUSED,
    ORDER_INFUSED,
    ENTROPY_INFUSED,
    AMBER;

    public static final String LEGACY_KEY = "Thaumcraft:blockCustomOre";

    public int metadata() { return ordinal(); }

    /**
     * Held once, since values() returns a new array on each call.
     */
    private static final OriginalOre[] VALUES = values();

    public static OriginalOre byMetadata(int metadata) {
        // Valid range is 0 to 7; for example 8 or -1 throws.
        if (metadata < 0 || metadata >= VALUES.length) throw new IllegalArgumentException("No original ore metadata " + metadata);
        return VALUES[metadata];
    }

    /** Looks up the host block state for every ore; fails if any is missing. */
    public static <H> Map<OriginalOre, H> hostStates(LegacyRuntime runtime, Class<H> hostType) {
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(hostType, "hostType");
        var states = new EnumMap<OriginalOre, H>(OriginalOre.class);
        for (var ore : OriginalOre.values()) {
            // Each ore's lookup must be present, so the returned map holds all eight entries or an
            // exception is thrown.
            states.put(ore, runtime.hostBlock(LEGACY_KEY, ore.metadata(), hostType)
                    .orElseThrow(() -> new IllegalStateException("MFCL has no host block for "
                            + LEGACY_KEY + "@" + ore.metadata())));
        }
        return states;
    }
}
