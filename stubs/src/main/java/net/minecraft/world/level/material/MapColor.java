// Stand-in for Minecraft 1.21.1's MapColor (plain host).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0), STONE = new MapColor(0x707070), WATER = new MapColor(0x4040FF), WOOD = new MapColor(0x8F7748);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
