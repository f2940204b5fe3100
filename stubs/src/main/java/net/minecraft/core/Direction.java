// Stand-in for Minecraft 1.21.1.
package net.minecraft.core;

public enum Direction {
    DOWN(1, -1, 0, -1, 0), UP(0, -1, 0, 1, 0), NORTH(3, 2, 0, 0, -1), SOUTH(2, 0, 0, 0, 1), WEST(5, 1, -1, 0, 0), EAST(4, 3, 1, 0, 0);

    private final int opposite, data2d;
    private final Vec3i normal;
    Direction(int opposite, int data2d, int x, int y, int z) { this.opposite = opposite; this.data2d = data2d; normal = new Vec3i(x, y, z); }

    public int get3DDataValue() { return ordinal(); }
    public static Direction from3DDataValue(int i) { return values()[Math.abs(i % 6)]; }
    /** Yaw 0 faces SOUTH, 90 WEST, 180 NORTH, 270 EAST. */
    public static Direction fromYRot(double yRot) {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        for (Direction d : values()) if (d.data2d == i) return d;
        throw new IllegalStateException();
    }
    public Direction getOpposite() { return values()[opposite]; }
    public Axis getAxis() { return normal.getX() != 0 ? Axis.X : normal.getY() != 0 ? Axis.Y : Axis.Z; }
    public Vec3i getNormal() { return normal; }
    public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Axis {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
    }
}
