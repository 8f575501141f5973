/* Stand-in for the image of Minecraft's sprites (not the real type; this project never names it). */
package net.minecraft.client.renderer;

import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

public interface SpriteImage {

    /** The texture's id, e.g. minecraft:item/stick for textures/item/stick.png. */
    ResourceLocation m_246162_();

    /** The animation frames, by index (one for a still texture). */
    IntStream m_245638_();
}
