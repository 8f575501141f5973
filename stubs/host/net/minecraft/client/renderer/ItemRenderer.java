/*
 * Stand-in for Minecraft's item renderer (not the real one): finds an item's model. The stand-in
 * loads no model files, so every item gets the model a plain flat item has: not 3D in GUIs, not
 * drawn by its own code, with two unsided faces (front and back) on tint index 0 showing the
 * still texture <namespace>:item/<path> of the item's registry id; when its image
 * (textures/item/<path>.png) is not among the resources, the faces show minecraft:missingno.
 */
package net.minecraft.client.renderer;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    private static final ResourceLocation MISSING = ResourceLocation.fromNamespaceAndPath("minecraft", "missingno");

    /** Stand-in only (made by Minecraft). */
    public ItemRenderer() {}

    /** The model the stack is drawn with, held by the entity in the level (both may be null). */
    public ItemModel m_174264_(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(stack.m_41720_());
        boolean present = id != null && Minecraft.m_91087_().m_91098_().m_213713_(ResourceLocation.fromNamespaceAndPath(
                id.m_135827_(), "textures/item/" + id.m_135815_() + ".png")).isPresent();
        ResourceLocation texture = present ? ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "item/" + id.m_135815_()) : MISSING;
        SpriteImage image = new SpriteImage() {
            @Override
            public ResourceLocation m_246162_() {
                return texture;
            }

            @Override
            public IntStream m_245638_() {
                return IntStream.of(0);
            }
        };
        Quad face = new Quad() {
            @Override
            public boolean m_111304_() {
                return true;
            }

            @Override
            public int m_111305_() {
                return 0;
            }

            @Override
            public Sprite m_173410_() {
                return () -> image;
            }
        };
        return new ItemModel() {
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
                return side == null ? List.of(face, face) : List.of();
            }
        };
    }
}
