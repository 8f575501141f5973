/* Stand-in for Minecraft's Mth (not the real one): the math helpers this project calls. */
package net.minecraft.util;

public final class Mth {

    private Mth() {}

    /** The sine of an angle in radians. */
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    /** The cosine of an angle in radians. */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }
}
