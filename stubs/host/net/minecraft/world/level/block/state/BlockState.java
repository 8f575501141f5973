/* Stand-in for Minecraft's BlockState (not the real one): a block's state; only air is told apart. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_60795_() {
        return block instanceof AirBlock;
    }
}
