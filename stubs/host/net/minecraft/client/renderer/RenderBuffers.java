/*
 * Stand-in for the client's render buffers in Minecraft (not the real one; this project never
 * names its type): the buffer source drawing goes into. Nothing is drawn, so every vertex is
 * dropped.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class RenderBuffers {
    private static final VertexConsumer NOTHING = new VertexConsumer() {
        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public void m_5752_() {
        }
    };

    private final MultiBufferSource source = type -> NOTHING;

    /** Stand-in only (made by Minecraft). */
    public RenderBuffers() {}

    /** The buffer source a frame's GUI is drawn into. */
    public MultiBufferSource m_110104_() {
        return source;
    }
}
