/* Stand-in for Minecraft's RenderType (not the real one): how a buffer's shapes are drawn; the stand-in has one. */
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType GUI = new RenderType();

    private RenderType() {}

    /** Flat coloured GUI shapes. */
    public static RenderType m_285907_() {
        return GUI;
    }
}
