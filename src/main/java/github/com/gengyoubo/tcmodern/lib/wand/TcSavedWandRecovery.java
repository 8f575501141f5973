/*
 * Recovers wand data from Thaumcraft tile entities when a chunk loads and passes each wand to
 * every registered handler. chunkLoaded reads the chunk's block_entities list, plus the
 * TileEntities list inside a Level compound when one exists, and calls restoreTile on each
 * compound entry. restoreTile gunzips the tile's legacy byte payload, parses it as NBT and walks
 * the whole tree with scan. Handlers are kept in a shared static list that may change at any time.
 */
package github.com.gengyoubo.tcmodern.lib.wand;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.TcModernApi;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraftforge.event.level.ChunkDataEvent;

/**
 * Reads the TC4 wand data that a chunk's Thaumcraft tile entities keep in the
 * gzipped {@code mfcl_legacy_nbt} payload, and reports each recovered wand to
 * the registered handlers.
 *
 * <p>The legacy NBT is read verbatim; every compound carrying a {@code rod}
 * and {@code cap} string is handed to the handlers as a copy.
 */
public final class TcSavedWandRecovery {

    /**
     * A copy-on-write list lets handlers register or close while a chunk is being scanned; each
     * loop over it sees the list as it was when the loop began.
     */
    private static final CopyOnWriteArrayList<BiConsumer<LegacyRuntime, CompoundTag>> HANDLERS =
            new CopyOnWriteArrayList<>();

    private TcSavedWandRecovery() {
    }

    /** Registers a handler; closing the returned handle unregisters it. */
    public static AutoCloseable register(final BiConsumer<LegacyRuntime, CompoundTag> handler) {
        HANDLERS.add(Objects.requireNonNull(handler));
        // Removal is by equality with the registered handler. If the same handler is registered
        // twice, closing one handle removes only one entry.
        return () -> HANDLERS.remove(handler);
    }

    /**
     * On chunk load, reports every wand preserved in the chunk's tile entities.
     * When no handler is registered, or no legacy runtime is present, no work is done.
     */
    public static void chunkLoaded(final ChunkDataEvent.Load event) {
        if (HANDLERS.isEmpty()) {
            return;
        }
        TcModernApi.runtime().ifPresent(runtime -> {
            final CompoundTag data = event.getData();
            // Entries in these lists that are not compounds are skipped by read.
            read(runtime, data.m_128437_("block_entities", 10));
            // Chunks that have a Level compound also have its TileEntities list scanned, so a
            // chunk holding both lists is read twice.
            if (data.m_128425_("Level", 10)) {
                read(runtime, data.m_128469_("Level").m_128437_("TileEntities", 10));
            }
        });
    }

    private static void read(final LegacyRuntime runtime, final ListTag tileEntities) {
        for (Tag tag : tileEntities) {
            if (tag instanceof CompoundTag compound) {
                restoreTile(runtime, compound);
            }
        }
    }

    /**
     * Reads one tile entity's legacy Thaumcraft payload and reports any wands.
     */
    public static void restoreTile(final LegacyRuntime runtime, final CompoundTag tag) {
        // The check is repeated here because callers can reach restoreTile directly without going
        // through chunkLoaded.
        if (HANDLERS.isEmpty()) {
            return;
        }
        final String id = tag.m_128461_("mfcl_legacy_block");
        if (!id.startsWith("Thaumcraft:")) {
            return;
        }
        if (!tag.m_128425_("mfcl_legacy_nbt", 7)) {
            return;
        }
        final byte[] captured = tag.m_128463_("mfcl_legacy_nbt");
        // An empty payload is skipped before the GZIP stream is built, since it has no gzip header
        // to read.
        if (captured.length == 0) {
            return;
        }
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(captured))))) {
            // 16 << 20 gives a budget of 16,777,216 for the parsed tree. A payload that exceeds it
            // fails the whole tile, and the catch below logs it.
            final Tag root = NbtIo.m_128934_(in, new NbtAccounter(16 << 20));
            scan(root, wand -> {
                for (BiConsumer<LegacyRuntime, CompoundTag> handler : HANDLERS) {
                    try {
                        // Each handler gets its own copy, so changes made by one handler reach
                        // neither the next handler nor the tree that scan is still walking.
                        handler.accept(runtime, wand.m_6426_());
                    } catch (RuntimeException e) {
                        LogUtils.getLogger().warn("TC4 saved wand recovery handler failed", e);
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().warn("Cannot read saved TC4 wand data", e);
        }
    }

    /**
     * Finds every compound carrying a wand's rod/cap pair and reports it.
     */
    static void scan(final Tag holder, final Consumer<CompoundTag> sink) {
        if (holder instanceof CompoundTag tag) {
            // A matching compound is still searched further, so a wand nested inside another wand
            // is also reported, in depth-first order.
            if (tag.m_128425_("rod", 8) && tag.m_128425_("cap", 8)) {
                sink.accept(tag);
            }
            for (String key : tag.m_128431_()) {
                scan(tag.m_128423_(key), sink);
            }
        } else if (holder instanceof ListTag list) {
            for (Tag entry : list) {
                scan(entry, sink);
            }
        }
    }
}
