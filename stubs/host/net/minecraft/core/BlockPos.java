/* Stand-in for Minecraft's BlockPos (not the real one): a block position. */
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    /** The origin. */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    /** The neighbour on that side. */
    public BlockPos m_121945_(Direction direction) {
        return new BlockPos(x + direction.m_122429_(), y + direction.m_122430_(), z + direction.m_122431_());
    }
}
