/* Stand-in for Mojang's VertexConsumer (not the real one): where vertices of a shape go; the stand-in's draw nothing. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {

    /** Starts a vertex at (x, y, z) transformed by the pose. */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    /** The vertex colour, each channel 0 to 255. */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** Ends the vertex. */
    void m_5752_();
}
