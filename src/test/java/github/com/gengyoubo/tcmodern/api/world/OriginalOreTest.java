/*
 * The host block states of TC4's custom ore, through the runtime's host block plug point.
 */
package github.com.gengyoubo.tcmodern.api.world;

import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import org.junit.jupiter.api.Test;

import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

class OriginalOreTest extends RuntimeTest {

    @Test
    void originalOreJob() {
        // The plug point answers only the legacy key, with a string carrying the metadata it was
        // asked for, so each value in the map shows the metadata used for that ore: CINNABAR was
        // asked with 0 and AMBER with 7.
        runtime.hostBlocks = (key, metadata) -> key.equals(OriginalOre.LEGACY_KEY) ? Optional.of("ore#" + metadata) : Optional.empty();
        var states = OriginalOre.hostStates(runtime, String.class);
        // Eight ores, one per metadata 0 through 7, which is also the range byMetadata accepts.
        assertEquals(8, states.size());
        assertEquals("ore#0", states.get(OriginalOre.CINNABAR));
        assertEquals("ore#7", states.get(OriginalOre.AMBER));
        assertEquals(OriginalOre.WATER_INFUSED, OriginalOre.byMetadata(3));
    }

    @Test
    void hostStatesFailWhenAnyOreIsMissing() {
        // Every key gets a block except metadata 7, so one ore of the eight is missing and the
        // whole lookup throws rather than returning the other seven.
        runtime.hostBlocks = (key, metadata) -> metadata < 7 ? Optional.of("ore#" + metadata) : Optional.empty();
        assertThrows(IllegalStateException.class, () -> OriginalOre.hostStates(runtime, String.class));
        // A host block of another type counts as missing.
        runtime.hostBlocks = (key, metadata) -> Optional.of("ore#" + metadata);
        assertThrows(IllegalStateException.class, () -> OriginalOre.hostStates(runtime, Integer.class));
        // Metadata outside 0..7 throws on both ends.
        assertThrows(IllegalArgumentException.class, () -> OriginalOre.byMetadata(8));
        assertThrows(IllegalArgumentException.class, () -> OriginalOre.byMetadata(-1));
    }
}
