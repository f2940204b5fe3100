// Stand-in for Minecraft 1.21.1's ViewArea (not the real game).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.level.Level;

/** Sections around the camera: (2 * view distance + 1)^2 columns of 24 sections from y -64. */
public class ViewArea {
    public final Level level;
    private final int dist, size;
    public final SectionRenderDispatcher.RenderSection[] sections;
    private int minX = Integer.MIN_VALUE, minZ;

    public ViewArea(SectionRenderDispatcher dispatcher, Level level, int viewDistance, LevelRenderer levelRenderer) {
        this.level = level;
        dist = viewDistance;
        size = viewDistance * 2 + 1;
        // Each column is fixed at 24 sections starting at y -64, where the game takes both from
        // the level's own height.
        sections = new SectionRenderDispatcher.RenderSection[size * size * 24];
        for (int i = 0; i < sections.length; i++) sections[i] = dispatcher.new RenderSection(0, -64, 0);
        repositionCamera(0, 0);
    }

    public void repositionCamera(double x, double z) {
        int mx = ((int) Math.floor(x) >> 4) - dist, mz = ((int) Math.floor(z) >> 4) - dist;
        if (mx == minX && mz == minZ) return;
        minX = mx;
        minZ = mz;
        for (int i = 0; i < sections.length; i++)
            sections[i].setOrigin((mx + i % size) << 4, -64 + (i / size % 24 << 4), (mz + i / size / 24) << 4);
    }

    public void setDirty(int sectionX, int sectionY, int sectionZ) {
        int x = sectionX - minX, y = sectionY + 4, z = sectionZ - minZ;
        if (x >= 0 && z >= 0 && y >= 0 && x < size && z < size && y < 24) sections[(z * 24 + y) * size + x].setDirty();
    }
}
