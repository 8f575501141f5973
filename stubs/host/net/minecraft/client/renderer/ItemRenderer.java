/*
 * Stand-in for Minecraft's item renderer (not the real one): finds an item's model. The stand-in
 * has no models (no art is loaded), so every item gets a model without quads.
 */
package net.minecraft.client.renderer;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    private static final ItemModel EMPTY = new ItemModel() {
        @Override
        public boolean m_7539_() {
            return false;
        }

        @Override
        public boolean m_7521_() {
            return false;
        }

        @Override
        public List<Quad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
            return List.of();
        }
    };

    /** Stand-in only (made by Minecraft). */
    public ItemRenderer() {}

    /** The model the stack is drawn with, held by the entity in the level (both may be null). */
    public ItemModel m_174264_(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        return EMPTY;
    }
}
