/*
 * Stand-in for Mojang's TextureTarget (not the real one): an off-screen render target of a size
 * in pixels; like every stand-in render target it draws nothing.
 */
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {

    /** A target of width x height pixels; the two switches are not used by the stand-in. */
    public TextureTarget(int width, int height, boolean first, boolean second) {
    }
}
