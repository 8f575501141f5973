/*
 * Stand-in for Minecraft's Screenshot (not the real one): screenshots are not taken, as nothing is
 * drawn; reading a render target gives an image without pixels, which writes no file.
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {

    private Screenshot() {}

    /** The pixels of the render target as an image (here one without pixels). */
    public static NativeImage m_92279_(RenderTarget target) {
        return new NativeImage();
    }
}
