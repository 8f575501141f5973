/* Stand-in for Mojang's RenderSystem (not the real one): render state switches, all no-ops as nothing is drawn. */
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private RenderSystem() {}

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }
}
