/* Stand-in for Minecraft's RandomSource (not the real one): a seeded random source; nothing in the stand-ins draws from it. */
package net.minecraft.util;

public final class RandomSource {
    private final long seed;

    private RandomSource(long seed) {
        this.seed = seed;
    }

    /** A source seeded with seed. */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    @Override
    public String toString() {
        return "RandomSource[" + seed + "]";
    }
}
