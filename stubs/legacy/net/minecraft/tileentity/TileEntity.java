/*
 * Stand-in for the legacy net.minecraft.tileentity.TileEntity (not the real class): a tile with
 * its world (field_145850_b) and position (field_145851_c/field_145848_d/field_145849_e);
 * func_145845_h is the per-tick update.
 */
package net.minecraft.tileentity;

import net.minecraft.world.World;

public class TileEntity {
    public World field_145850_b;
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;

    public void func_145845_h() {
    }
}
