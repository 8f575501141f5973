/*
 * Stand-in for Minecraft's BlockEntity (not the real one, with Forge's capability lookup): it has
 * no capabilities unless a subclass answers getCapability.
 */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

public class BlockEntity {

    /** The capability on that side (null for no particular side), or empty. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        return LazyOptional.empty();
    }

    /** Marks the block entity as changed; nothing is saved by the stand-in, so nothing else happens. */
    public void m_6596_() {
    }
}
