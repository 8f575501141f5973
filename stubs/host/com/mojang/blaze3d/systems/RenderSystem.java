/*
 * Stand-in for Mojang's RenderSystem (not the real one): render state switches and matrices, all
 * no-ops as nothing is drawn; the model-view stack is a plain pose stack that keeps its state.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();

    private RenderSystem() {}

    /** Saves the projection matrix. */
    public static void backupProjectionMatrix() {
    }

    /** Goes back to the projection matrix saved last. */
    public static void restoreProjectionMatrix() {
    }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {
    }

    /** The model-view transforms. */
    public static PoseStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /** Hands the model-view stack's current pose to the shaders. */
    public static void applyModelViewMatrix() {
    }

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
