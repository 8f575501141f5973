/*
 * Stand-in for Mojang's RenderTarget (not the real one): a framebuffer that drawing goes to.
 * Nothing is drawn in the stand-in, so every call is a no-op.
 */
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {

    protected RenderTarget() {}

    /** Sets the colour that clearing fills with. */
    public void m_83931_(float red, float green, float blue, float alpha) {
    }

    /** Clears the target. */
    public void m_83954_(boolean flag) {
    }

    /** Makes drawing go to this target (with its viewport when true). */
    public void m_83947_(boolean viewport) {
    }

    /** Stops drawing going to this target. */
    public void m_83930_() {
    }

    /** Frees the target's buffers. */
    public void m_83970_() {
    }
}
