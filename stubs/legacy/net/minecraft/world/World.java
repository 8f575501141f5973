/*
 * Stand-in for the legacy net.minecraft.world.World (not the real class): a map of tile entities
 * by position. func_147438_o gets a tile, func_147455_a sets one (and gives it this world and its
 * position; null removes). updateEntities runs every tile's update once, in placement order.
 */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.tileentity.TileEntity;

public class World implements IBlockAccess {
    private final Map<Long, TileEntity> tiles = new LinkedHashMap<>();
    public boolean isRemote;

    public World() {
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    @Override
    public TileEntity func_147438_o(int x, int y, int z) {
        return tiles.get(key(x, y, z));
    }

    public void func_147455_a(int x, int y, int z, TileEntity tile) {
        if (tile == null) {
            tiles.remove(key(x, y, z));
            return;
        }
        tile.field_145850_b = this;
        tile.field_145851_c = x;
        tile.field_145848_d = y;
        tile.field_145849_e = z;
        tiles.put(key(x, y, z), tile);
    }

    public void updateEntities() {
        for (TileEntity tile : new ArrayList<>(tiles.values())) tile.func_145845_h();
    }
}
