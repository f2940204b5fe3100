// Stand-in for Minecraft 1.21.1's SectionRenderDispatcher (not the real game).
package net.minecraft.client.renderer.chunk;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Compiling is bookkeeping only: no meshes are built. */
public class SectionRenderDispatcher {
    private final LevelRenderer renderer;
    private Vec3 camera = Vec3.ZERO;

    public SectionRenderDispatcher(LevelRenderer renderer) { this.renderer = renderer; }
    public void setCamera(Vec3 camera) { this.camera = camera; }
    public Vec3 getCameraPosition() { return camera; }

    public void rebuildSectionSync(RenderSection section) {
        section.dirty = false;
        renderer.addRecentlyCompiledSection(section);
    }

    public class RenderSection {
        private BlockPos origin;
        private boolean dirty;

        public RenderSection(int x, int y, int z) { setOrigin(x, y, z); }

        public void setOrigin(int x, int y, int z) {
            origin = new BlockPos(x, y, z);
            dirty = true;
        }

        public BlockPos getOrigin() { return origin; }
        public AABB getBoundingBox() { return new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + 16, origin.getY() + 16, origin.getZ() + 16); }
        public boolean isDirty() { return dirty; }
        public void setDirty() { dirty = true; }
    }
}
