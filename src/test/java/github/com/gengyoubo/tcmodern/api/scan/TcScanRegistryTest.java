/*
 * Scan definitions (TcScanApi, TcScanRegistry, ScanKey, AspectValues), resolved against
 * Thaumcraft's own item aspects for original stacks.
 */
package github.com.gengyoubo.tcmodern.api.scan;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import github.com.gengyoubo.tcmodern.api.aspect.TcItemAspects;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each test uses the `runtime` and `stack(...)` helper from RuntimeTest; the first uses the shared
 * registry from TcScanApi, and the others build a fresh TcScanRegistry.
 */
class TcScanRegistryTest extends RuntimeTest {

    /**
     * The lambda reads `runtime` only when it is invoked, so it is safe as a field initialiser. It
     * gives the aspects Thaumcraft itself assigns to a stack, or empty.
     */
    private final Function<LegacyStack, Optional<AspectValues>> originals = stack -> TcItemAspects.of(runtime, stack);

    @Test
    void scanDefinitionsJob() {
        TcScanRegistry registry = TcScanApi.registry();
        ScanKey ore = ScanKey.block("tcmodtest:cinnabar_ore");
        ScanKey dust = ScanKey.item("tcmodtest:iron_dust");
        ScanKey bar = ScanKey.item("tcmodtest:iron_bar");
        registry.register(ore, new AspectValues(Map.of("terra", 2, "ordo", 1)));
        // `dust` takes the iron ingot's own aspects, and `bar` takes whatever `dust` resolves to,
        // so `bar` is expected to resolve through two steps to metallum 4.
        registry.inheritOriginal(dust, stack("minecraft:iron_ingot"));
        registry.inherit(bar, dust);
        assertEquals(Optional.of(new AspectValues(Map.of("terra", 2, "ordo", 1))), registry.resolve(ore, originals));
        assertEquals(Optional.of(AspectValues.of("metallum", 4)), registry.resolve(bar, originals));
        // The research key is "tcmodern/item/" followed by the item id.
        assertEquals("tcmodern/item/tcmodtest:iron_bar", bar.researchKey());
    }

    @Test
    void overridesWinAndDefaultsStayFirst() {
        TcScanRegistry registry = new TcScanRegistry();
        ScanKey key = ScanKey.entity("tcmodtest:wisp");
        var first = TcScanRegistry.Definition.aspects(AspectValues.of("aer", 1));
        var second = TcScanRegistry.Definition.aspects(AspectValues.of("aer", 2));
        registry.registerDefault(key, first);
        // A second default for the same key is ignored: the revision stays 1 and the first
        // definition is kept.
        registry.registerDefault(key, second);
        assertEquals(1, registry.revision());
        assertEquals(Map.of(key, first), registry.definitions());
        // Only `replaceDefault` swaps a default, and a default is never an override; the replace
        // and the override registration each raise the revision, which reaches 3.
        registry.replaceDefault(key, second);
        assertEquals(Map.of(key, second), registry.definitions());
        assertFalse(registry.isOverride(key));
        registry.register(key, AspectValues.of("ignis", 3));
        assertTrue(registry.isOverride(key));
        assertEquals(3, registry.revision());
        assertEquals(Optional.of(AspectValues.of("ignis", 3)), registry.resolve(key, originals));
        // A later default does not hide the override.
        registry.replaceDefault(key, first);
        assertEquals(Optional.of(AspectValues.of("ignis", 3)), registry.resolve(key, originals));
    }

    @Test
    void resolveFollowsChainsAndRefusesCycles() {
        TcScanRegistry registry = new TcScanRegistry();
        ScanKey a = ScanKey.item("tcmodtest:a");
        ScanKey b = ScanKey.item("tcmodtest:b");
        ScanKey c = ScanKey.item("tcmodtest:c");
        registry.inherit(a, b);
        registry.inherit(b, c);
        // The chain a to b to c resolves to empty while c has nothing; a chest is also expected to
        // have no original aspects.
        assertEquals(Optional.empty(), registry.resolve(a, originals));
        registry.inheritOriginal(c, stack("minecraft:chest"));
        assertEquals(Optional.empty(), registry.resolve(a, originals));
        // Planks with damage 2 carry arbor 1, which reaches a through two inheritance links.
        registry.inheritOriginal(c, new LegacyStack("minecraft:planks", 2, 1, ""));
        assertEquals(Optional.of(AspectValues.of("arbor", 1)), registry.resolve(a, originals));
        // Closing the cycle is accepted here; the failure comes only from `resolve`, as an
        // IllegalStateException.
        registry.inherit(c, a);
        assertThrows(IllegalStateException.class, () -> registry.resolve(a, originals));
    }
}
