/*
 * Aspect containers (TcContainers) and aura nodes (TcNodes) read from legacy tiles and
 * stacks. The node tile is built the way another mod would reach one, through MLA views.
 */
package github.com.gengyoubo.tcmodern.api.essentia;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.RuntimeTest;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.node.TcNodes;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeAccessors;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

class TcContainersTest extends RuntimeTest {

    /**
     * Maps a legacy class by name; each annotation names a member and its JVM descriptor, and
     * runtime.accessor(type) serves constructors and statics while accessor(type, object) binds
     * instance members.
     */
    @LegacyType("thaumcraft.common.tiles.TileNode")
    interface NodeTile {
        @LegacyConstructor(descriptor = "()V") LegacyObject create();

        @LegacyField(name = "id", descriptor = "Ljava/lang/String;") void id(String id);

        @LegacyMethod(name = "setNodeModifier", descriptor = "(Lthaumcraft/api/nodes/NodeModifier;)V")
        void modifier(LegacyObject modifier);
    }

    /**
     * PALE is a static field, so it is read through an accessor with no instance bound.
     */
    @LegacyType("thaumcraft.api.nodes.NodeModifier")
    interface Modifiers {
        @LegacyField(name = "PALE", descriptor = "Lthaumcraft/api/nodes/NodeModifier;", isStatic = true) LegacyObject pale();
    }

    @LegacyType("thaumcraft.common.tiles.TileTube")
    interface TubeTile {
        @LegacyConstructor(descriptor = "()V") LegacyObject create();
    }

    /**
     * Creates the tile, sets its id, then fills its current and base aspect lists through the
     * TcNodes.Node view of the same tile.
     */
    private LegacyObject node(String id, Map<String, Integer> current, Map<String, Integer> base) {
        LegacyObject tile = runtime.accessor(NodeTile.class).create();
        runtime.accessor(NodeTile.class, tile).id(id);
        var node = runtime.accessor(TcNodes.Node.class, tile);
        fill(node.current(), current);
        fill(node.base(), base);
        return tile;
    }

    /**
     * Each tag is resolved to its legacy aspect and added with its amount; every entry goes to a
     * different tag, so the unordered iteration of Map.of does not change the result.
     */
    private void fill(LegacyObject list, Map<String, Integer> amounts) {
        var lookup = runtime.accessor(TcAspectAccessors.AspectLookup.class);
        amounts.forEach((tag, amount) -> runtime.accessor(TcRecipeAccessors.Aspects.class, list).add(lookup.find(tag), amount));
    }

    /**
     * A phial at metadata 1 whose SNBT holds its aspects; an empty string gives a phial with no
     * tag.
     */
    private static LegacyStack phial(String snbt) {
        return new LegacyStack("Thaumcraft:ItemEssence", 1, 1, snbt);
    }

    @Test
    void containersAndNodesJob() {
        LegacyObject tile = node("n1", Map.of("aer", 12, "ignis", 3), Map.of("aer", 20));
        runtime.accessor(NodeTile.class, tile).modifier(runtime.accessor(Modifiers.class).pale());
        // No node type was set, so the snapshot reports NORMAL, while the modifier shows the PALE
        // value set just above.
        assertEquals(Optional.of(new TcNodes.Snapshot("n1", "NORMAL", "PALE", Map.of("aer", 12, "ignis", 3), Map.of("aer", 20))),
                TcNodes.snapshot(runtime, tile));
        // As a block container, a node reports its current aspects, not its base.
        assertEquals(Optional.of(Map.of("aer", 12, "ignis", 3)), TcContainers.block(runtime, tile));
        // The item container reads the Aspects list from the stack's tag, here aqua 8.
        assertEquals(Optional.of(Map.of("aqua", 8)),
                TcContainers.item(runtime, runtime.stack(phial("{Aspects:[{key:\"aqua\",amount:8}]}"))));
    }

    @Test
    void containersSkipEmptyAmountsAndNonContainers() {
        // ordo is added with amount 0 and is dropped from the snapshot; the base stays empty and,
        // with no modifier set, modifier is null.
        LegacyObject tile = node("n2", Map.of("ordo", 0, "terra", 4), Map.of());
        var snapshot = TcNodes.snapshot(runtime, tile).orElseThrow();
        assertNull(snapshot.modifier());
        assertEquals(Map.of("terra", 4), snapshot.current());
        assertEquals(Map.of(), snapshot.base());
        // An empty container is present and empty; a stack whose item holds no essentia is absent.
        assertEquals(Optional.of(Map.of()), TcContainers.item(runtime, runtime.stack(phial(""))));
        assertEquals(Optional.empty(), TcContainers.item(runtime, runtime.stack(stack("minecraft:stick"))));
        // A tube tile is neither a container nor a node, so both reads give an empty Optional.
        LegacyObject tube = runtime.accessor(TubeTile.class).create();
        assertEquals(Optional.empty(), TcContainers.block(runtime, tube));
        assertEquals(Optional.empty(), TcNodes.snapshot(runtime, tube));
    }
}
