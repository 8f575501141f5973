/*
 * SimpleAspectStorage and the AspectStorage / AspectTubePort contracts, as a modern block
 * entity would use them.
 */
package github.com.gengyoubo.tcmodern.api.essentia;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class AspectStorageTest {

    /** A tube-facing store that counts its changes. */
    static class Port extends SimpleAspectStorage implements AspectTubePort {
        /**
         * Incremented by onChanged, so the tests can count which calls really changed the
         * contents.
         */
        int changes;

        Port(int capacity, int maxReceive, int maxExtract) {
            super(capacity, maxReceive, maxExtract);
        }

        @Override protected void onChanged() { changes++; }
    }

    @Test
    void storageJob() {
        AspectTubePort port = new Port(100, 100, 100);
        assertEquals(30, port.receive("aqua", 30, false));
        assertEquals(10, port.extract("aqua", 10, false));
        assertEquals(20, port.stored("aqua"));
        assertEquals(Map.of("aqua", 20), port.contents());
        // A port that can receive reports suction 64, and one with a maxReceive of 0 reports 0.
        assertEquals(64, port.suction());
        assertEquals(0, new Port(10, 0, 10).suction());
    }

    @Test
    void transfersRespectCapacityLimitsAndSimulation() {
        Port port = new Port(100, 50, 15);
        // The 80 offered is cut to 50 by maxReceive; adding ignis 40 brings the total to 90,
        // leaving 10 of the capacity of 100 for aer.
        assertEquals(50, port.receive("aqua", 80, false));
        assertEquals(40, port.receive("ignis", 40, false));
        // A simulated receive reports the 10 that would fit but stores nothing.
        assertEquals(10, port.receive("aer", 30, true));
        assertEquals(0, port.stored("aer"));
        assertEquals(10, port.receive("aer", 30, false));
        assertEquals(0, port.receive("aer", 5, false));
        // Only the three real receives of a nonzero amount count; the simulated one and the one
        // that moved 0 do not.
        assertEquals(3, port.changes);

        // The extract is cut to maxExtract 15, but since it is simulated aqua stays at 50.
        assertEquals(15, port.extract("aqua", 40, true));
        assertEquals(50, port.stored("aqua"));
        assertEquals(0, port.extract("ordo", 5, false));
        // Only 10 aer is stored, below the limit of 15, so 10 comes out and aer disappears from
        // contents entirely.
        assertEquals(10, port.extract("aer", 15, false));
        assertEquals(Map.of("aqua", 50, "ignis", 40), port.contents());
        assertEquals(10, port.receive("ordo", 10, false));
        // The aer extract is the fourth change and the ordo receive, which fits in the space the
        // extract freed, is the fifth.
        assertEquals(4 + 1, port.changes);

        // Tags must be lowercase, amounts must not be negative and a null tag throws
        // NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> port.receive("Aqua", 1, false));
        assertThrows(IllegalArgumentException.class, () -> port.extract("aqua", -1, false));
        assertThrows(NullPointerException.class, () -> port.receive(null, 1, false));
        assertFalse(new Port(10, 10, 0).canExtract());
    }

    @Test
    void loadIsAllOrNothing() {
        Port port = new Port(100, 10, 10);
        // load bypasses maxReceive 10 and fills the port to 100 with a single change event.
        port.load(Map.of("aqua", 60, "ignis", 40));
        assertEquals(1, port.changes);
        // The same contents given in a different order count as no change, so no event is fired.
        port.load(Map.of("ignis", 40, "aqua", 60));
        assertEquals(1, port.changes);
        // The loaded total counts against capacity.
        assertEquals(0, port.receive("aer", 5, false));

        var tooMuch = new LinkedHashMap<String, Integer>();
        tooMuch.put("aer", 60);
        tooMuch.put("ordo", 41);
        // 60 plus 41 is 101, over the capacity of 100, so load throws and, as checked below,
        // leaves the old contents in place.
        assertThrows(IllegalArgumentException.class, () -> port.load(tooMuch));
        assertThrows(IllegalArgumentException.class, () -> port.load(Map.of("aer", 0)));
        assertThrows(IllegalArgumentException.class, () -> port.load(Map.of("Aer", 1)));
        assertEquals(Map.of("aqua", 60, "ignis", 40), port.contents());

        // load replaces the contents rather than adding to them: aqua and ignis are gone, leaving
        // room for ordo to be received.
        port.load(Map.of("aer", 5));
        assertEquals(5, port.receive("ordo", 5, false));
        assertEquals(Map.of("aer", 5, "ordo", 5), port.contents());
    }
}
