/*
 * Lets legacy tube code treat modern blocks that expose an AspectStorage capability as if they
 * were legacy tubes, by redirecting neighbour lookups and the essentia transport calls. When a
 * tube looks up its neighbour, connect builds a new legacy TileTube instance tagged with MARKER
 * and records the world, target position, facing, suction and one sample aspect on it. Later
 * takeEssentia, addEssentia and getMinimumSuction calls on that instance are recognised through
 * the marker by proxy() and forwarded to the storage at the recorded position. A lookup made from
 * a TileTube may also move one unit from that tube into the storage through pull. Every case the
 * bridge cannot handle falls back to call.proceed().
 */
package github.com.gengyoubo.tcmodern.lib.essentia;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRedirects;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.mfcl.api.spi.LegacyRedirectProvider;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.essentia.AspectStorage;
import github.com.gengyoubo.tcmodern.api.essentia.AspectTubePort;

import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Bridges preserved TC4 aspect-tube code to the modern capability-backed storage API. */
public final class AspectTubeBridge implements LegacyRedirectProvider {
    /**
     * JVM descriptors and legacy class names, used to build the redirect signatures in register
     * and in the accessor annotations below; they are matched against the legacy classes as text.
     */
    private static final String FORGE_DIRECTION_DESCRIPTOR = "Lnet/minecraftforge/common/util/ForgeDirection;";
    private static final String ASPECT_DESCRIPTOR = "Lthaumcraft/api/aspects/Aspect;";
    private static final String TRANSPORT = "thaumcraft.api.aspects.IEssentiaTransport";
    private static final String TUBE = "thaumcraft.common.tiles.TileTube";
    /** Stored in the tube's count field to tag tube instances created as stand-ins for modern storages. */
    private static final int MARKER = 0x80000000;

    @Override
    public void register(LegacyRedirects redirects) {
        // A descriptor names one exact parameter type, so getConnectableTile is redirected once
        // for the World signature and once for the IBlockAccess signature.
        for (String world : new String[] {"net/minecraft/world/World", "net/minecraft/world/IBlockAccess"}) {
            redirects.redirect("thaumcraft.", "thaumcraft.api.ThaumcraftApiHelper", "getConnectableTile",
                    "(L" + world + ";III" + FORGE_DIRECTION_DESCRIPTOR + ")Lnet/minecraft/tileentity/TileEntity;",
                    AspectTubeBridge::connect);
        }
        // The renderer's getConnectableTile is registered separately, scoped to that one class
        // rather than the "thaumcraft." prefix used by the helper redirects.
        redirects.redirect("thaumcraft.client.renderers.block.BlockTubeRenderer", "thaumcraft.client.renderers.block.BlockTubeRenderer",
                "getConnectableTile",
                "(Lnet/minecraft/world/IBlockAccess;III" + FORGE_DIRECTION_DESCRIPTOR + ")Lnet/minecraft/tileentity/TileEntity;",
                AspectTubeBridge::connect);
        // take and add share transfer and differ only in the receiving flag; like minimum,
        // transfer hands the call back to the legacy code unless the receiver is a marked proxy.
        redirects.redirect("thaumcraft.", TRANSPORT, "takeEssentia",
                "(" + ASPECT_DESCRIPTOR + "I" + FORGE_DIRECTION_DESCRIPTOR + ")I", call -> transfer(call, false));
        redirects.redirect("thaumcraft.", TRANSPORT, "addEssentia",
                "(" + ASPECT_DESCRIPTOR + "I" + FORGE_DIRECTION_DESCRIPTOR + ")I", call -> transfer(call, true));
        redirects.redirect("thaumcraft.", TRANSPORT, "getMinimumSuction", "()I", AspectTubeBridge::minimum);
    }

    private static Object connect(LegacyRedirects.Call call) throws Throwable {
        LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        Object[] args = call.arguments();
        // From the descriptor, the arguments are world, x, y, z and the direction, in that order;
        // without a runtime or legacy objects in those slots, nothing is bridged.
        if (runtime == null || !(args[0] instanceof LegacyObject world) || !(args[4] instanceof LegacyObject direction)) {
            return call.proceed();
        }
        try {
            // An IBlockAccess that is not a World has no host Level, so the legacy lookup runs.
            if (!runtime.values().isInstance(world, "net.minecraft.world.World")) return call.proceed();
            Level level = hostLevel(runtime, world);
            OldDirection delta = runtime.accessor(OldDirection.class, direction);
            // A legacy direction whose offsets match no Direction, such as an all-zero offset,
            // gives null here and the legacy lookup runs.
            Direction outward = direction(delta);
            if (level == null || outward == null) return call.proceed();
            BlockPos origin = new BlockPos((Integer) args[1], (Integer) args[2], (Integer) args[3]);
            BlockPos target = origin.m_121945_(outward);
            // The side passed here, outward.m_122424_(), is the same value later stored as the
            // proxy's face, so transfer and minimum reach the same capability that was found here.
            AspectStorage storage = storage(level, target, outward.m_122424_());
            // A storage that can neither receive nor extract is treated as absent, and the legacy
            // lookup runs.
            if (storage == null || (!storage.canReceive() && !storage.canExtract())) return call.proceed();
            int suction = suction(storage);
            String filter = filter(storage);
            LegacyObject oldFilter = filter == null ? null
                    : runtime.accessor(TcAspectAccessors.AspectLookup.class).find(filter);
            // The storage names a filter aspect that the legacy lookup cannot resolve, so suction
            // drops to 0 and the proxy advertises no pull.
            if (filter != null && oldFilter == null) suction = 0;
            // Pulling happens only when f_46443_ is false, the caller is TileTube itself and the
            // storage has positive suction.
            if (!level.f_46443_ && call.caller().equals("thaumcraft.common.tiles.TileTube") && suction > 0) {
                pull(runtime, world, level, origin, target, outward, storage, suction, filter);
            }
            // A new proxy instance is built on every call and is not cached or reused.
            LegacyObject proxy = runtime.accessor(TubeFactory.class).create();
            ProxyTile tile = runtime.accessor(ProxyTile.class, proxy);
            tile.world(world);
            tile.x(target.m_123341_());
            tile.y(target.m_123342_());
            tile.z(target.m_123343_());
            // proxy() accepts only tubes whose count holds MARKER, so this write lets later
            // redirected calls recognise the instance.
            tile.marker(MARKER);
            // The face is stored as its m_122411_ value; proxy() turns it back into a Direction
            // with Direction.m_122376_.
            tile.face(outward.m_122424_().m_122411_());
            tile.suction(oldFilter, suction);
            // The source tube's suction type, when it has one, limits which aspect the proxy
            // shows.
            String requested = requested(runtime, world, origin);
            if (storage.canExtract()) {
                // Copying the keys into a TreeSet sorts the tags, so the choice is deterministic:
                // with contents of "ignis" and "aqua" and no request, "aqua" is tried first.
                for (String tag : new TreeSet<>(storage.contents().keySet())) {
                    if (requested == null || requested.equals(tag)) {
                        // The third argument is the simulating flag, so nothing is removed; only a
                        // tag that can yield a unit and has a legacy aspect is shown.
                        if (storage.extract(tag, 1, true) > 0) {
                            LegacyObject aspect = runtime.accessor(TcAspectAccessors.AspectLookup.class).find(tag);
                            if (aspect != null) {
                                tile.type(aspect);
                                // The proxy always shows an amount of 1, however much the storage
                                // holds.
                                tile.amount(1);
                                break;
                            }
                        }
                    }
                }
            }
            return proxy;
        } catch (final RuntimeException failure) {
            LogUtils.getLogger().warn("TC4 aspect tube connection failed: {}", failure.toString());
            return call.proceed();
        }
    }

    /**
     * Maps a legacy world to the host Level through the "mfcl:world" mapping; a missing mapping or
     * a mapping failure gives null, which callers treat as not bridgeable.
     */
    private static Level hostLevel(LegacyRuntime runtime, LegacyObject world) {
        try {
            return runtime.mappings().toHost("mfcl:world", world, Level.class).orElse(null);
        } catch (RuntimeException unavailable) {
            return null;
        }
    }

    /**
     * Finds the Direction whose three offset accessors equal the legacy offsets; for offsets (0,
     * 1, 0), only a Direction returning 0, 1 and 0 matches.
     */
    private static Direction direction(OldDirection old) {
        for (Direction direction : Direction.values()) {
            if (direction.m_122429_() == old.x() && direction.m_122430_() == old.y()
                    && direction.m_122431_() == old.z()) return direction;
        }
        return null;
    }

    /**
     * Returns null when m_46749_ rejects the position, when there is no block entity there, or
     * when it has no STORAGE capability for the given side.
     */
    private static AspectStorage storage(Level level, BlockPos pos, Direction side) {
        if (!level.m_46749_(pos)) return null;
        BlockEntity entity = level.m_7702_(pos);
        return entity == null ? null : entity.getCapability(AspectCapabilities.STORAGE, side).orElse(null);
    }

    /**
     * Suction is 0 when the storage cannot receive or is full; for example, a capacity of 100
     * holding a total of 100 gives 0. Otherwise it is the port's own suction, or 64 for a plain
     * storage, clamped to 0..128, so a port value of 200 gives 128.
     */
    private static int suction(AspectStorage storage) {
        if (!storage.canReceive()) return 0;
        // The contents are summed as long so that large counts cannot overflow int.
        long total = storage.contents().values().stream().mapToLong(Integer::longValue).sum();
        if (total >= storage.capacity()) return 0;
        return Math.max(0, Math.min(128, storage instanceof AspectTubePort port ? port.suction() : 64));
    }

    /**
     * Only an AspectTubePort can name a filter aspect; other storages accept any aspect.
     */
    private static String filter(AspectStorage storage) {
        return storage instanceof AspectTubePort port ? port.suctionAspect() : null;
    }

    /**
     * A port's minimum suction is clamped to 0..128; other storages report 0.
     */
    private static int minimum(AspectStorage storage) {
        return Math.max(0, Math.min(128, storage instanceof AspectTubePort port ? port.minimumSuction() : 0));
    }

    /**
     * Non-proxy receivers keep their legacy getMinimumSuction; a proxy whose storage is no longer
     * found reports 128, the top of the clamped range.
     */
    private static Object minimum(LegacyRedirects.Call call) throws Throwable {
        Proxy ref = proxy(call.receiver());
        if (ref == null) return call.proceed();
        AspectStorage storage = ref.storage(null);
        return storage == null ? 128 : minimum(storage);
    }

    /**
     * The arguments are aspect, amount and side; a missing aspect or side, or an amount of 0 or
     * less, gives 0 without running the legacy method.
     */
    private static Object transfer(LegacyRedirects.Call call, boolean receiving) throws Throwable {
        Proxy ref = proxy(call.receiver());
        if (ref == null) return call.proceed();
        Object[] args = call.arguments();
        if (!(args[0] instanceof LegacyObject aspect) || (Integer) args[1] <= 0
                || !(args[2] instanceof LegacyObject side)) {
            return 0;
        }
        OldDirection direction = ref.runtime.accessor(OldDirection.class, side);
        Direction face = direction(direction);
        // The storage is found only when the requested side matches the face recorded on the
        // proxy.
        AspectStorage storage = ref.storage(face);
        // Nothing moves when f_46443_ is true or no storage answers, and the result is 0.
        if (ref.level == null || ref.level.f_46443_ || storage == null) return 0;
        String tag = ref.runtime.accessor(TcAspectAccessors.Aspect.class, aspect).tag();
        // The filter applies only to adding; taking can remove any aspect the storage holds.
        if (receiving && filter(storage) != null && !filter(storage).equals(tag)) return 0;
        int amount = receiving
                ? (storage.canReceive() ? storage.receive(tag, (Integer) args[1], false) : 0)
                : (storage.canExtract() ? storage.extract(tag, (Integer) args[1], false) : 0);
        // Only a real change calls m_6596_ on the storage's block entity.
        if (amount > 0) {
            BlockEntity entity = ref.level.m_7702_(ref.pos);
            if (entity != null) entity.m_6596_();
        }
        return amount;
    }

    /**
     * The position and face recorded on a proxy tube; storage rejects sides other than face but
     * accepts null, which the minimum redirect passes. When level is null, storage always returns
     * null, so pos and face are never read.
     */
    private record Proxy(LegacyRuntime runtime, Level level, BlockPos pos, Direction face) {
        AspectStorage storage(Direction side) { return level == null || (side != null && side != face)
                ? null : AspectTubeBridge.storage(level, pos, face); }
    }

    /**
     * Accessor interfaces bound to legacy classes by their annotations; each method reads or
     * writes the named field, or calls the named method or constructor, on the wrapped legacy
     * object.
     */
    @LegacyType("net.minecraftforge.common.util.ForgeDirection") public interface OldDirection {
        @LegacyField(name = "offsetX", descriptor = "I") int x(); @LegacyField(name = "offsetY", descriptor = "I") int y();
        @LegacyField(name = "offsetZ", descriptor = "I") int z(); }
    @LegacyType("net.minecraftforge.common.util.ForgeDirection") public interface Directions {
        @LegacyMethod(name = "getOrientation", descriptor = "(I)Lnet/minecraftforge/common/util/ForgeDirection;",
                isStatic = true) LegacyObject of(int orientation); }
    @LegacyType("net.minecraft.world.World") public interface OldWorld {
        @LegacyMethod(name = "func_147438_o", descriptor = "(III)Lnet/minecraft/tileentity/TileEntity;")
        LegacyObject tile(int x, int y, int z); }
    @LegacyType("thaumcraft.common.tiles.TileTube") public interface TubeFactory { @LegacyConstructor(descriptor = "()V") LegacyObject create(); }
    @LegacyType("thaumcraft.common.tiles.TileTube") public interface ProxyTile {
        /**
         * The proxy's face is kept in the legacy ventColor field and its marker in the count
         * field.
         */
        @LegacyField(name = "ventColor", descriptor = "I") int face(); @LegacyField(name = "ventColor", descriptor = "I") void face(int value);
        @LegacyField(name = "count", descriptor = "I") int marker(); @LegacyField(name = "count", descriptor = "I") void marker(int value);
        @LegacyField(name = "field_145850_b", descriptor = "Lnet/minecraft/world/World;") LegacyObject world();
        @LegacyField(name = "field_145850_b", descriptor = "Lnet/minecraft/world/World;") void world(LegacyObject world);
        @LegacyField(name = "field_145851_c", descriptor = "I") int x(); @LegacyField(name = "field_145851_c", descriptor = "I") void x(int x);
        @LegacyField(name = "field_145848_d", descriptor = "I") int y(); @LegacyField(name = "field_145848_d", descriptor = "I") void y(int y);
        @LegacyField(name = "field_145849_e", descriptor = "I") int z(); @LegacyField(name = "field_145849_e", descriptor = "I") void z(int z);
        /**
         * The aspect type and amount are only written, by connect when it picks a sample aspect.
         */
        @LegacyField(name = "essentiaType", descriptor = ASPECT_DESCRIPTOR) void type(LegacyObject aspect);
        @LegacyField(name = "essentiaAmount", descriptor = "I") void amount(int amount);
        @LegacyMethod(name = "setSuction", descriptor = "(" + ASPECT_DESCRIPTOR + "I)V") void suction(LegacyObject aspect, int amount); }
    /**
     * Calls the legacy transport methods on a real tube; pull and requested use it on the source
     * tube at the origin.
     */
    @LegacyType(TRANSPORT) public interface Transport {
        @LegacyMethod(name = "canOutputTo", descriptor = "(" + FORGE_DIRECTION_DESCRIPTOR + ")Z") boolean canOutput(LegacyObject side);
        @LegacyMethod(name = "getEssentiaAmount", descriptor = "(" + FORGE_DIRECTION_DESCRIPTOR + ")I") int amount(LegacyObject side);
        @LegacyMethod(name = "getEssentiaType", descriptor = "(" + FORGE_DIRECTION_DESCRIPTOR + ")" + ASPECT_DESCRIPTOR) LegacyObject type(LegacyObject side);
        @LegacyMethod(name = "getSuctionAmount", descriptor = "(" + FORGE_DIRECTION_DESCRIPTOR + ")I") int suction(LegacyObject side);
        @LegacyMethod(name = "getSuctionType", descriptor = "(" + FORGE_DIRECTION_DESCRIPTOR + ")" + ASPECT_DESCRIPTOR) LegacyObject suctionType(LegacyObject side);
        @LegacyMethod(name = "getMinimumSuction", descriptor = "()I") int minimum();
        @LegacyMethod(name = "takeEssentia", descriptor = "(" + ASPECT_DESCRIPTOR + "I" + FORGE_DIRECTION_DESCRIPTOR + ")I") int take(LegacyObject aspect, int amount, LegacyObject side);
        @LegacyMethod(name = "addEssentia", descriptor = "(" + ASPECT_DESCRIPTOR + "I" + FORGE_DIRECTION_DESCRIPTOR + ")I") int add(LegacyObject aspect, int amount, LegacyObject side); }

    /**
     * Returns null unless the object is a TileTube whose count equals MARKER, so ordinary tubes
     * keep their legacy behaviour.
     */
    private static Proxy proxy(LegacyObject object) {
        LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        if (runtime == null || object == null || !runtime.values().isInstance(object, TUBE)) return null;
        ProxyTile tile = runtime.accessor(ProxyTile.class, object);
        if (tile.marker() != MARKER) return null;
        LegacyObject world = tile.world();
        Level level = world == null ? null : hostLevel(runtime, world);
        return level == null ? new Proxy(runtime, null, BlockPos.f_121853_, Direction.DOWN)
                : new Proxy(runtime, level, new BlockPos(tile.x(), tile.y(), tile.z()), Direction.m_122376_(tile.face()));
    }

    /**
     * Reads the tile at the origin through the legacy world and, when it is a TileTube, returns
     * the tag of its suction type asked with a null side, or null.
     */
    private static String requested(LegacyRuntime runtime, LegacyObject world, BlockPos origin) {
        LegacyObject source = runtime.accessor(OldWorld.class, world).tile(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        if (source == null || !runtime.values().isInstance(source, TUBE)) return null;
        LegacyObject aspect = runtime.accessor(Transport.class, source).suctionType(null);
        return aspect == null ? null : runtime.accessor(TcAspectAccessors.Aspect.class, aspect).tag();
    }

    /**
     * Moves a single unit from the source tube at the origin into the storage, testing both sides
     * before anything is changed.
     */
    private static void pull(LegacyRuntime runtime, LegacyObject world, Level level, BlockPos origin, BlockPos target,
            Direction outward, AspectStorage storage, int suction, String filter) {
        LegacyObject source = runtime.accessor(OldWorld.class, world).tile(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        if (source == null || !runtime.values().isInstance(source, TUBE)) return;
        ProxyTile tube = runtime.accessor(ProxyTile.class, source);
        // Only pull on every fifth tick of the source tube's counter.
        if (tube.marker() % 5 != 0) return;
        // The legacy side is built from outward's m_122411_ value through getOrientation, so it
        // names the tube's face toward the storage.
        LegacyObject oldSide = runtime.accessor(Directions.class).of(outward.m_122411_());
        Transport transport = runtime.accessor(Transport.class, source);
        // The tube must be able to output, hold essentia, have lower suction than the storage and
        // a minimum no higher than it; with storage suction 64, a tube at 32 and minimum 0
        // proceeds, while a tube at 64 stops.
        if (!transport.canOutput(oldSide) || transport.amount(oldSide) <= 0 || transport.suction(oldSide) >= suction
                || transport.minimum() > suction) return;
        LegacyObject aspect = transport.type(oldSide);
        if (aspect == null) return;
        String tag = runtime.accessor(TcAspectAccessors.Aspect.class, aspect).tag();
        // A filter mismatch or a simulated receive that does not accept exactly one unit stops
        // here, before the tube is touched.
        if ((filter != null && !filter.equals(tag)) || storage.receive(tag, 1, true) != 1) return;
        if (transport.take(aspect, 1, oldSide) != 1) return;
        // When the real receive fails after the take, the unit is added back to the tube; a failed
        // restore is logged as an error.
        if (storage.receive(tag, 1, false) != 1) {
            int restored = transport.add(aspect, 1, oldSide);
            if (restored != 1) {
                LogUtils.getLogger().error("Aspect storage at {} violated simulation; could not restore {} to tube at {}", target, tag, origin);
            }
            return;
        }
        // Both the storage's block entity and the source tube's block entity get m_6596_ after a
        // move.
        BlockEntity entity = level.m_7702_(target);
        if (entity != null) entity.m_6596_();
        BlockEntity sourceEntity = level.m_7702_(origin);
        if (sourceEntity != null) sourceEntity.m_6596_();
    }
}
