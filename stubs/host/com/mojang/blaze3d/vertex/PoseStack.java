/*
 * Stand-in for Mojang's PoseStack (not the real one): a stack of transforms (joml matrices) that
 * drawing goes through. It keeps its state, so transforms and pushes and pops are real; popping
 * the last pose throws IllegalStateException.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    /** Stand-in only (made by GuiGraphics): the identity pose. */
    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    /** Saves the current pose. */
    public void m_85836_() {
        poses.push(new Pose(new Matrix4f(poses.peek().pose)));
    }

    /** Goes back to the pose saved last. */
    public void m_85849_() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack popped more often than pushed");
        }
        poses.pop();
    }

    /** The current pose. */
    public Pose m_85850_() {
        return poses.peek();
    }

    /** Resets the current pose to the identity. */
    public void m_166856_() {
        poses.peek().pose.identity();
    }

    public void m_252880_(float x, float y, float z) {
        poses.peek().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        poses.peek().pose.scale(x, y, z);
    }

    /** Rotates by the quaternion. */
    public void m_252781_(Quaternionf rotation) {
        poses.peek().pose.rotate(rotation);
    }

    /** One entry of the stack. */
    public static final class Pose {
        private final Matrix4f pose;

        private Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** The transform of positions. */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
