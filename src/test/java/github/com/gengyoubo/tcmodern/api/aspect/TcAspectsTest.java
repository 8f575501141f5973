/*
 * Aspects (TcAspects), item aspects (TcItemAspects) and player pools (TcPlayerAspects).
 */
package github.com.gengyoubo.tcmodern.api.aspect;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import github.com.gengyoubo.tcmodern.api.scan.AspectValues;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

class TcAspectsTest extends RuntimeTest {

    /**
     * Linear search of the current snapshot by tag, returning null when no aspect matches, so the
     * same helper can check both that an aspect exists and that it does not.
     */
    private TcAspect aspect(String tag) {
        return TcAspects.snapshot(runtime).stream().filter(a -> a.tag().equals(tag)).findFirst().orElse(null);
    }

    @Test
    void aspectsJob() {
        // The arguments are tag, colour, the two component tags, then the texture; the returned
        // record holds the components as a list in the order given.
        TcAspect registered = TcAspects.register(runtime, "gelum", 0xe1ffff, "aqua", "ordo", "tcmodtest:textures/gelum.png");
        assertEquals(new TcAspect("gelum", 0xe1ffff, "tcmodtest:textures/gelum.png", List.of("aqua", "ordo")), registered);
        assertEquals(registered, aspect("gelum"));
        // A primal aspect has an empty component list.
        assertEquals(new TcAspect("aer", 0xf2f07a, "thaumcraft:textures/aspects/aer.png", List.of()), aspect("aer"));

        // Iron ore maps to terra 1 and metallum 3, wrapped in AspectValues.
        assertEquals(Optional.of(new AspectValues(Map.of("terra", 1, "metallum", 3))),
                TcItemAspects.of(runtime, stack("minecraft:iron_ore")));

        // give returns the resulting pool for each requested aspect, so 7 into an empty pool gives
        // 7; consuming 2 then leaves 5.
        assertEquals(Map.of("gelum", 7), TcPlayerAspects.give(runtime, "Alice", Map.of("gelum", 7)));
        assertTrue(TcPlayerAspects.consume(runtime, "Alice", "gelum", 2));
        assertEquals(5, TcPlayerAspects.pool(runtime, "Alice", "gelum"));
    }

    @Test
    void registerRefusesBadInputAndCreatesNothing() {
        // The size taken before the loop proves that no failed call created an aspect.
        int before = TcAspects.snapshot(runtime).size();
        String texture = "tcmodtest:textures/x.png";
        // Bad tags, bad textures, a known tag, unknown components, and a pair that already makes lux.
        for (var args : List.of(List.of("Gelum", "aqua", "ordo", texture), List.of("9gelum", "aqua", "ordo", texture),
                List.of("gelum", "aqua", "ordo", "textures/x.png"), List.of("gelum", "aqua", "ordo", "tcmodtest:"),
                List.of("gelum", "aqua", "ordo", "TcModTest:x.png"), List.of("aer", "aqua", "ordo", texture),
                List.of("gelum", "aqua", "frigus", texture), List.of("gelum", "frigus", "aqua", texture),
                List.of("gelum", "ignis", "aer", texture))) {
            // The colour is fixed at 1, so only the tag, components and texture vary;
            // args::toString names the failing case in the assertion message.
            assertThrows(IllegalArgumentException.class,
                    () -> TcAspects.register(runtime, args.get(0), 1, args.get(1), args.get(2), args.get(3)), args::toString);
        }
        assertEquals(before, TcAspects.snapshot(runtime).size());
        assertNull(aspect("gelum"));
    }

    @Test
    void itemAspectsFollowTheObjectTags() {
        // Stone at metadata 0 carries terra 2, yet stone at metadata 1 below gets nothing, because
        // stone is tagged for one metadata only.
        assertEquals(Optional.of(AspectValues.of("terra", 2)), TcItemAspects.of(runtime, stack("minecraft:stone")));
        // Planks are tagged for any metadata.
        assertEquals(Optional.of(AspectValues.of("arbor", 1)),
                TcItemAspects.of(runtime, new LegacyStack("minecraft:planks", 3, 1, "")));
        // An untagged item gives an empty Optional, not an empty AspectValues.
        assertEquals(Optional.empty(), TcItemAspects.of(runtime, stack("minecraft:chest")));
        assertEquals(Optional.empty(), TcItemAspects.of(runtime, new LegacyStack("minecraft:stone", 1, 1, "")));
    }

    @Test
    void playerPoolsKeepTheirBounds() {
        assertEquals(Map.of("aer", 5), TcPlayerAspects.give(runtime, "Alice", Map.of("aer", 5)));
        // Asking for more than the pool holds returns false and takes nothing: the pool stays at
        // 5. Asking for exactly 5 succeeds and empties it.
        assertFalse(TcPlayerAspects.consume(runtime, "Alice", "aer", 8));
        assertEquals(5, TcPlayerAspects.pool(runtime, "Alice", "aer"));
        assertTrue(TcPlayerAspects.consume(runtime, "Alice", "aer", 5));
        assertEquals(0, TcPlayerAspects.pool(runtime, "Alice", "aer"));
        // Amounts outside 1 to MAX_POOL throw instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> TcPlayerAspects.consume(runtime, "Alice", "aer", 0));
        assertThrows(IllegalArgumentException.class,
                () -> TcPlayerAspects.consume(runtime, "Alice", "aer", TcPlayerAspects.MAX_POOL + 1));
        // Consuming frigus only returns false here, while giving frigus below throws.
        assertFalse(TcPlayerAspects.consume(runtime, "Alice", "frigus", 1));
        assertEquals(0, TcPlayerAspects.pool(runtime, "Alice", "frigus"));

        TcPlayerAspects.give(runtime, "Alice", Map.of("ignis", 32000));
        var request = new LinkedHashMap<String, Integer>();
        request.put("ignis", 1000);
        request.put("aqua", 3);
        // The pool is clamped at 32767: 32000 plus 1000 gives 32767, not 33000. The result keeps
        // the request's order, which is why it is compared as a list of entries.
        assertEquals(List.of(Map.entry("ignis", 32767), Map.entry("aqua", 3)),
                List.copyOf(TcPlayerAspects.give(runtime, "Alice", request).entrySet()));
        // Giving more to a full pool is not an error; it stays at 32767.
        assertEquals(Map.of("ignis", 32767), TcPlayerAspects.give(runtime, "Alice", Map.of("ignis", 1)));

        // A bad entry refuses the whole request before anything is given.
        var bad = new LinkedHashMap<String, Integer>();
        bad.put("ordo", 4);
        bad.put("frigus", 1);
        assertThrows(IllegalArgumentException.class, () -> TcPlayerAspects.give(runtime, "Alice", bad));
        assertThrows(IllegalArgumentException.class, () -> TcPlayerAspects.give(runtime, "Alice", Map.of("ordo", 0)));
        assertThrows(IllegalArgumentException.class, () -> TcPlayerAspects.give(runtime, "Alice", Map.of()));
        // ordo was listed before the bad frigus entry, yet its pool is still 0, so validation runs
        // over the whole map before any amount is added.
        assertEquals(0, TcPlayerAspects.pool(runtime, "Alice", "ordo"));
        // Pools belong to one player.
        assertEquals(0, TcPlayerAspects.pool(runtime, "Bob", "ignis"));
    }
}
