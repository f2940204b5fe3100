// Stand-in for Minecraft 1.21.1.
package net.minecraft.core;

public final class SectionPos {
    public static int blockToSectionCoord(double c) { return (int) Math.floor(c) >> 4; }
}
