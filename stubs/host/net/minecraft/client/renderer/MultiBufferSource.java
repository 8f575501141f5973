/* Stand-in for Minecraft's MultiBufferSource (not the real one): vertex buffers by render type. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {

    /** The buffer for that render type. */
    VertexConsumer m_6299_(RenderType type);
}
