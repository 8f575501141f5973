/*
 * Stand-in for the legacy thaumcraft.api.research.ScanResult (not the real class): what a scan
 * hit. type 1 is an item or block (id and meta), 2 an entity, 3 a phenomenon (a string).
 */
package thaumcraft.api.research;

import java.util.Objects;
import net.minecraft.entity.Entity;

public class ScanResult {
    public byte type;
    public int id;
    public int meta;
    public Entity entity;
    public String phenomena;

    public ScanResult(byte type, int blockId, int blockMeta, Entity entity, String phenomena) {
        this.type = type;
        this.id = blockId;
        this.meta = blockMeta;
        this.entity = entity;
        this.phenomena = phenomena;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScanResult s && s.type == type && s.id == id && s.meta == meta
                && s.entity == entity && Objects.equals(s.phenomena, phenomena);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id, meta, phenomena);
    }
}
