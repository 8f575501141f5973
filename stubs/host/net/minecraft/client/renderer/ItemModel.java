/* Stand-in for Minecraft's baked models as items use them (not the real type; this project never names it). */
package net.minecraft.client.renderer;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface ItemModel {

    /** Whether the model is drawn in 3D in GUIs. */
    boolean m_7539_();

    /** Whether the model is drawn by its own code rather than by its quads. */
    boolean m_7521_();

    /** The quads facing the side (null: not facing a side) for the state (null for items). */
    List<Quad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random);
}
