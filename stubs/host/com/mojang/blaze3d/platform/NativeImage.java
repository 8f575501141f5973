/*
 * Stand-in for Mojang's NativeImage (not the real one): an image in native memory. The stand-in's
 * images have no pixels: writing one writes no file, and closing it frees nothing.
 */
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.nio.file.Path;

public class NativeImage implements AutoCloseable {

    /** Stand-in only (made by Screenshot): an image without pixels. */
    public NativeImage() {}

    /** Writes the image as a PNG file at path; a no-op here, no file is written. */
    public void m_85066_(Path path) throws IOException {
    }

    @Override
    public void close() {
    }
}
