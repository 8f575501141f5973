/*
 * Wand rods, staff rods and caps registered through TcWandPartRegistrar and listed
 * by TcWandParts; wand vis read and spent through TcWandVis.
 */
package github.com.gengyoubo.tcmodern.api.wand;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every test uses the `runtime` and `stack(...)` helper from RuntimeTest, and builds wands as
 * WandCasting stacks whose SNBT names the cap, the rod and the stored vis.
 */
class TcWandTest extends RuntimeTest {

    private static LegacyStack wand(String snbt) {
        return new LegacyStack("Thaumcraft:WandCasting", 0, 1, snbt);
    }

    @Test
    void wandPartsAndVisJob() {
        LegacyStack planks = stack("minecraft:planks");
        LegacyStack ingot = stack("minecraft:iron_ingot");
        // Each call returns the tag it registered, and a staff rod gets the "_staff" suffix, so
        // both calls can share "greatwood".
        assertEquals("greatwood", TcWandPartRegistrar.rod(runtime, "greatwood", 50, planks, 3, false, "tcmodtest:textures/rod.png"));
        assertEquals("greatwood_staff", TcWandPartRegistrar.rod(runtime, "greatwood", 75, planks, 4, true, null));
        assertEquals("gold", TcWandPartRegistrar.cap(runtime, "gold", 0.9f, List.of("ignis"), 0.8f, ingot, 2, null));
        // The built-in wood rod comes first, then rods in registration order; the texture reads
        // back as "" even when one was given.
        assertEquals(List.of(new TcWandParts.Rod("wood", 25, 1, "", stack("minecraft:stick"), false),
                        new TcWandParts.Rod("greatwood", 50, 3, "", planks, false),
                        new TcWandParts.Rod("greatwood_staff", 75, 4, "", planks, true)),
                TcWandParts.rods(runtime));
        // One built-in cap precedes gold at index 0.
        assertEquals(new TcWandParts.Cap("gold", 0.9f, 0.8f, List.of("ignis"), 2, "", ingot), TcWandParts.caps(runtime).get(1));

        LegacyStack wand = wand("{cap:\"gold\",rod:\"greatwood\",aer:1000,ignis:500}");
        // A greatwood rod of capacity 50 gives a limit of 5000, so stored vis is held in
        // hundredths: aer 1000 is 10 vis.
        assertEquals(Optional.of(new TcWandVis.Snapshot(5000, Map.of("aer", 1000, "ignis", 500))), TcWandVis.snapshot(runtime, wand));
        // Gold costs 0.9 for aer and 0.8 for ignis; costs outside crafting are in hundredths.
        var spent = TcWandVis.consume(runtime, "Alice", wand, Map.of("aer", 100, "ignis", 100), false, false);
        assertTrue(spent.success());
        // Aer: 1000 - 100 x 0.9 = 910. Ignis: 500 - 100 x 0.8 = 420.
        assertEquals(Map.of("aer", 910, "ignis", 420), TcWandVis.snapshot(runtime, spent.stack()).orElseThrow().amounts());
    }

    @Test
    void partRegistrationRefusesDuplicatesAndBadArguments() {
        // A staff rod can be registered with a null item.
        TcWandPartRegistrar.rod(runtime, "silver", 10, null, 1, true, null);
        var rods = TcWandParts.rods(runtime);
        var caps = TcWandParts.caps(runtime);
        // In order: the built-in wood tag, the duplicate silver staff, an uppercase tag, a
        // negative fourth argument, a negative capacity, the textures "a:b:c" and "mod:", the
        // built-in iron cap, a NaN cost, a negative second cost, the aspect frigus, and an
        // uppercase texture namespace.
        List<Executable> refused = List.of(
                () -> TcWandPartRegistrar.rod(runtime, "wood", 10, null, 1, false, null),
                () -> TcWandPartRegistrar.rod(runtime, "silver", 10, null, 1, true, null),
                () -> TcWandPartRegistrar.rod(runtime, "Oak", 10, null, 1, false, null),
                () -> TcWandPartRegistrar.rod(runtime, "oak", 10, null, -1, false, null),
                () -> TcWandPartRegistrar.rod(runtime, "oak", -1, null, 1, false, null),
                () -> TcWandPartRegistrar.rod(runtime, "oak", 10, null, 1, false, "a:b:c"),
                () -> TcWandPartRegistrar.rod(runtime, "oak", 10, null, 1, false, "mod:"),
                () -> TcWandPartRegistrar.cap(runtime, "iron", 1, List.of(), 1, null, 1, null),
                () -> TcWandPartRegistrar.cap(runtime, "tin", Float.NaN, List.of(), 1, null, 1, null),
                () -> TcWandPartRegistrar.cap(runtime, "tin", 1, List.of(), -0.5f, null, 1, null),
                () -> TcWandPartRegistrar.cap(runtime, "tin", 1, List.of("aer", "frigus"), 1, null, 1, null),
                () -> TcWandPartRegistrar.cap(runtime, "tin", 1, List.of(), 1, null, 1, "Tin:x"));
        refused.forEach(call -> assertThrows(IllegalArgumentException.class, call));
        assertEquals(rods, TcWandParts.rods(runtime));
        // Refused calls leave both lists exactly as they were.
        assertEquals(caps, TcWandParts.caps(runtime));
        // The silver staff is listed under its suffixed tag and needs no item.
        assertTrue(rods.contains(new TcWandParts.Rod("silver_staff", 10, 1, "", null, true)));
    }

    @Test
    void visIsSpentOnlyWhenTheWandHoldsIt() {
        LegacyStack wand = wand("{cap:\"iron\",rod:\"wood\",aer:1000}");
        // Iron costs 1.1 for every aspect.
        var simulated = TcWandVis.consume(runtime, "Alice", wand, Map.of("aer", 100), true, false);
        // A simulated spend reports success but returns the original wand unchanged.
        assertEquals(new TcWandVis.Consumption(true, wand), simulated);
        var spent = TcWandVis.consume(runtime, "Alice", wand, Map.of("aer", 100), false, false);
        // 1000 - 100 x 1.1 = 890.
        assertEquals(Map.of("aer", 890), TcWandVis.snapshot(runtime, spent.stack()).orElseThrow().amounts());
        // Crafting costs are whole vis.
        var crafted = TcWandVis.consume(runtime, "Alice", spent.stack(), Map.of("aer", 5), false, true);
        // 5 whole vis is 500 hundredths, and 500 x 1.1 = 550, so 890 - 550 = 340.
        assertEquals(Map.of("aer", 340), TcWandVis.snapshot(runtime, crafted.stack()).orElseThrow().amounts());
        // 4 vis costs 440, which is more than the 340 held, so the spend fails and returns the
        // stack unchanged.
        assertEquals(new TcWandVis.Consumption(false, crafted.stack()),
                TcWandVis.consume(runtime, "Alice", crafted.stack(), Map.of("aer", 4), false, true));
        // The wand holds no ignis, so the whole spend fails even though the aer would cover its
        // share; nothing is taken.
        assertEquals(new TcWandVis.Consumption(false, crafted.stack()),
                TcWandVis.consume(runtime, "Alice", crafted.stack(), Map.of("aer", 1, "ignis", 1), false, false));

        // An empty cost map, a zero amount and an unknown aspect all throw instead of failing
        // softly.
        assertThrows(IllegalArgumentException.class, () -> TcWandVis.consume(runtime, "Alice", wand, Map.of(), false, false));
        assertThrows(IllegalArgumentException.class, () -> TcWandVis.consume(runtime, "Alice", wand, Map.of("aer", 0), false, false));
        assertThrows(IllegalArgumentException.class, () -> TcWandVis.consume(runtime, "Alice", wand, Map.of("frigus", 1), false, false));
        LegacyStack stick = stack("minecraft:stick");
        assertEquals(Optional.empty(), TcWandVis.snapshot(runtime, stick));
        // A stack that is not a wand has no vis snapshot, and spending from it fails without
        // throwing, returning the stack as given.
        assertEquals(new TcWandVis.Consumption(false, stick), TcWandVis.consume(runtime, "Alice", stick, Map.of("aer", 1), false, false));
    }
}
