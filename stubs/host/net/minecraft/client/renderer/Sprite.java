/* Stand-in for Minecraft's texture atlas sprites (not the real type; this project never names it): a texture in an atlas. */
package net.minecraft.client.renderer;

public interface Sprite {

    /** The texture's image. */
    SpriteImage m_245424_();
}
