/* Stand-in for Mojang's Axis (not the real one): rotations about an axis. */
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** The z axis, pointing out of the screen: rotations in the screen's plane. */
    Axis f_252403_ = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    /** A rotation by that many degrees. */
    Quaternionf m_252977_(float degrees);
}
