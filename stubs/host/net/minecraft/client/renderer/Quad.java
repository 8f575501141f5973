/* Stand-in for Minecraft's baked quads (not the real type; this project never names it): one textured face of a model. */
package net.minecraft.client.renderer;

public interface Quad {

    /** Whether the face is tinted by a colour handler. */
    boolean m_111304_();

    /** Which of the colour handler's tints the face takes. */
    int m_111305_();

    /** The texture of the face. */
    Sprite m_173410_();
}
