/*
 * Stand-in for the legacy net.minecraft.world.IBlockAccess (not the real interface): read access
 * to a world's tiles; func_147438_o is getTileEntity.
 */
package net.minecraft.world;

import net.minecraft.tileentity.TileEntity;

public interface IBlockAccess {
    TileEntity func_147438_o(int x, int y, int z);
}
