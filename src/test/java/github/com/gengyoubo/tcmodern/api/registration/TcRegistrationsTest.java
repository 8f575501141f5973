/*
 * Item and research warp, player warp and loot bags (TcRegistrations), read back from the
 * legacy registries through MLA views.
 */
package github.com.gengyoubo.tcmodern.api.registration;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.registration.TcRegistrations.LootBag;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each test runs against the `runtime` and `stack(...)` helper inherited from RuntimeTest, and
 * reads results back through MLA views rather than through TcRegistrations itself.
 */
class TcRegistrationsTest extends RuntimeTest {

    /**
     * MLA view of the knowledge object that `playerWarp()` fetches; each getter takes a player
     * name and returns that player's warp of one kind as an int.
     */
    @LegacyType("thaumcraft.common.lib.research.PlayerKnowledge")
    interface PlayerWarp {
        @LegacyMethod(name = "getWarpPerm", descriptor = "(Ljava/lang/String;)I") int permanent(String player);

        @LegacyMethod(name = "getWarpTemp", descriptor = "(Ljava/lang/String;)I") int temporary(String player);

        @LegacyMethod(name = "getWarpSticky", descriptor = "(Ljava/lang/String;)I") int sticky(String player);
    }

    /**
     * Views the three static ArrayList loot-bag fields as opaque LegacyObject handles, so their
     * sizes can only be read through `runtime.values()`.
     */
    @LegacyType("thaumcraft.api.ThaumcraftApi")
    interface Bags {
        @LegacyField(name = "lootBagCommon", descriptor = "Ljava/util/ArrayList;", isStatic = true) LegacyObject common();

        @LegacyField(name = "lootBagUncommon", descriptor = "Ljava/util/ArrayList;", isStatic = true) LegacyObject uncommon();

        @LegacyField(name = "lootBagRare", descriptor = "Ljava/util/ArrayList;", isStatic = true) LegacyObject rare();
    }

    /**
     * Chains three accessors: the Thaumcraft view's `proxy()`, that proxy's `knowledge()`, then
     * the PlayerWarp view of the knowledge object; it is rebuilt on each call, so every assertion
     * reads the live object.
     */
    private PlayerWarp playerWarp() {
        return runtime.accessor(PlayerWarp.class, runtime.accessor(TcAspectAccessors.Proxy.class,
                runtime.accessor(TcAspectAccessors.Thaumcraft.class).proxy()).knowledge());
    }

    /**
     * Sizes come back in the order common, uncommon, rare, which is the order the expected lists
     * in both tests use.
     */
    private List<Integer> bagSizes() {
        Bags bags = runtime.accessor(Bags.class);
        return List.of(runtime.values().size(bags.common()), runtime.values().size(bags.uncommon()),
                runtime.values().size(bags.rare()));
    }

    @Test
    void registrationsJob() {
        var warp = runtime.accessor(TcBookAccessors.Warp.class);
        // Item warp is read back by the converted `runtime.stack(...)` value and research warp by
        // its key string, both through the same Warp accessor.
        TcRegistrations.itemWarp(runtime, stack("minecraft:nether_star"), 2);
        assertEquals(2, warp.get(runtime.stack(stack("minecraft:nether_star"))));
        TcRegistrations.researchWarp(runtime, "ELDRITCH", 3);
        assertEquals(3, warp.get("ELDRITCH"));

        // The boolean picks the pool: false adds 2 permanent, true adds 1 temporary, and sticky
        // warp has its own call; the list compares permanent, temporary, sticky in that order.
        TcRegistrations.playerWarp(runtime, "Alice", 2, false);
        TcRegistrations.playerWarp(runtime, "Alice", 1, true);
        TcRegistrations.stickyWarp(runtime, "Alice", 4);
        assertEquals(List.of(2, 1, 4), List.of(playerWarp().permanent("Alice"), playerWarp().temporary("Alice"),
                playerWarp().sticky("Alice")));
        // A player with no recorded warp reads as 0 rather than failing.
        assertEquals(0, playerWarp().permanent("Bob"));

        // Bags RARE, RARE, COMMON with weight 5 are expected to give sizes [1, 0, 1], so naming
        // RARE twice adds only one entry to the rare bag.
        TcRegistrations.loot(runtime, stack("minecraft:book"), 5, LootBag.RARE, LootBag.RARE, LootBag.COMMON);
        assertEquals(List.of(1, 0, 1), bagSizes());
    }

    @Test
    void badArgumentsRegisterNothing() {
        // A blank key, a zero weight, an empty bag list and a null bag must all be refused.
        assertThrows(IllegalArgumentException.class, () -> TcRegistrations.researchWarp(runtime, " ", 3));
        assertThrows(IllegalArgumentException.class, () -> TcRegistrations.loot(runtime, stack("minecraft:book"), 0, LootBag.RARE));
        assertThrows(IllegalArgumentException.class, () -> TcRegistrations.loot(runtime, stack("minecraft:book"), 5));
        assertThrows(NullPointerException.class,
                () -> TcRegistrations.loot(runtime, stack("minecraft:book"), 5, LootBag.COMMON, null));
        // All four calls failing leaves every bag empty, including the last call, whose first bag
        // COMMON was valid, so a refused call adds nothing.
        assertEquals(List.of(0, 0, 0), bagSizes());
    }
}
