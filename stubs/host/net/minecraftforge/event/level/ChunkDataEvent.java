/* Stand-in for Forge's ChunkDataEvent (not the real one): a chunk's saved data, on the FORGE bus. */
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.eventbus.api.Event;

public class ChunkDataEvent extends Event {
    private final CompoundTag data;

    protected ChunkDataEvent(CompoundTag data) {
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    /** Posted when a chunk is read from disk, with the data it was read from. */
    public static class Load extends ChunkDataEvent {
        public Load(CompoundTag data) {
            super(data);
        }
    }
}
