/*
 * Stand-in for Minecraft's BlockHitResult (not the real one): where a block was hit, on which
 * face, and whether the point lies inside the block. The record's accessors are stand-in only.
 */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
}
