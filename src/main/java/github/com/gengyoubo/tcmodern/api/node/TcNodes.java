/*
 * Captures a Thaumcraft node as an immutable Snapshot. snapshot checks that the tile implements
 * INode, then reads its id, type, modifier and both aspect lists through the Node accessor. The
 * lists are converted with TcContainers.aspects, and type and modifier become their name() strings
 * through the Type and Modifier accessors.
 */
package github.com.gengyoubo.tcmodern.api.node;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.essentia.TcContainers;

import java.util.Map;
import java.util.Optional;

/** Node snapshots read through Thaumcraft's INode, NodeType and NodeModifier. */
public final class TcNodes {
    private TcNodes() {}

    /**
     * type and modifier are null when the node returns no type or modifier object. current holds
     * getAspects and base holds getAspectsBase.
     */
    public record Snapshot(String id, String type, String modifier,
            Map<String, Integer> current, Map<String, Integer> base) {
        /**
         * Map.copyOf makes unmodifiable copies and throws on null maps, keys or values.
         * TcContainers.aspects never returns null, so the maps built in snapshot pass.
         */
        public Snapshot { current = Map.copyOf(current); base = Map.copyOf(base); }
    }

    @LegacyType("thaumcraft.api.nodes.INode")
    public interface Node {
        @LegacyMethod(name = "getId", descriptor = "()Ljava/lang/String;") String id();
        @LegacyMethod(name = "getNodeType",
                descriptor = "()Lthaumcraft/api/nodes/NodeType;") LegacyObject type();
        @LegacyMethod(name = "getNodeModifier",
                descriptor = "()Lthaumcraft/api/nodes/NodeModifier;") LegacyObject modifier();
        @LegacyMethod(name = "getAspects",
                descriptor = "()Lthaumcraft/api/aspects/AspectList;") LegacyObject current();
        @LegacyMethod(name = "getAspectsBase",
                descriptor = "()Lthaumcraft/api/aspects/AspectList;") LegacyObject base();
    }

    @LegacyType("thaumcraft.api.nodes.NodeType") public interface Type {
        @LegacyMethod(name = "name", descriptor = "()Ljava/lang/String;") String name();
    }

    @LegacyType("thaumcraft.api.nodes.NodeModifier") public interface Modifier {
        @LegacyMethod(name = "name", descriptor = "()Ljava/lang/String;") String name();
    }

    /**
     * Empty only for a null tile or one that does not implement INode; otherwise a Snapshot is
     * always present.
     */
    public static Optional<Snapshot> snapshot(LegacyRuntime runtime, LegacyObject tile) {
        if (tile == null || !runtime.values().isInstance(tile, "thaumcraft.api.nodes.INode")) {
            return Optional.empty();
        }
        Node node = runtime.accessor(Node.class, tile);
        // Each is read once so it can be null-checked before being wrapped in its accessor.
        LegacyObject type = node.type();
        LegacyObject modifier = node.modifier();
        return Optional.of(new Snapshot(node.id(),
                type == null ? null : runtime.accessor(Type.class, type).name(),
                modifier == null ? null : runtime.accessor(Modifier.class, modifier).name(),
                TcContainers.aspects(runtime, node.current()),
                TcContainers.aspects(runtime, node.base())));
    }
}
