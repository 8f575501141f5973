/*
 * Stand-in for Minecraft's Direction (not the real one): the six faces in 3D data order (down,
 * up, north, south, west, east) with their unit steps.
 */
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private static final Direction[] BY_3D_DATA = values();

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** The direction with that 3D data value; any int is taken modulo 6. */
    public static Direction m_122376_(int value) {
        return BY_3D_DATA[Math.abs(value % BY_3D_DATA.length)];
    }

    /** The 3D data value, 0 (down) to 5 (east). */
    public int m_122411_() {
        return ordinal();
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }
}
