/* Stand-in for Minecraft's Block (not the real one): a block with one state. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    /** The default state. */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** The registry id, or Object's text for an unregistered block. */
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.getKey(this);
        return id == null ? super.toString() : "Block{" + id + "}";
    }
}
