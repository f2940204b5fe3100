// Stand-in for Minecraft 1.21.1's SectionOcclusionGraph (not the real game).
package net.minecraft.client.renderer;

import java.util.*;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher.RenderSection;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** Full update (reset, invalidate, new camera section): all sections with a loaded chunk; else adds notified ones. */
public class SectionOcclusionGraph {
    private ViewArea viewArea;
    private boolean full = true;
    private Vec3 cameraSection;
    private final Set<RenderSection> reachable = new LinkedHashSet<>(), compiled = new HashSet<>();
    private final Set<ChunkPos> loaded = new HashSet<>();

    public void waitAndReset(ViewArea viewArea) {
        this.viewArea = viewArea;
        reachable.clear();
        full = true;
    }

    public void invalidate() { full = true; }
    public void onSectionCompiled(RenderSection section) { compiled.add(section); }
    public void onChunkLoaded(ChunkPos pos) { loaded.add(pos); }

    /**
     * smartCull is ignored in this stub, unlike the game, which uses it to skip sections hidden
     * behind opaque section faces while flooding outward from the camera's section.
     */
    public void update(boolean smartCull, Camera camera, Frustum frustum, List<RenderSection> visibleSections) {
        visibleSections.clear();
        if (viewArea == null) return;
        Vec3 c = camera.getPosition(), s = new Vec3(Math.floor(c.x / 16), Math.floor(c.y / 16), Math.floor(c.z / 16));
        full |= !s.equals(cameraSection);
        cameraSection = s;
        List<RenderSection> add = new ArrayList<>();
        for (RenderSection r : viewArea.sections) {
            ChunkPos p = new ChunkPos(r.getOrigin().getX() >> 4, r.getOrigin().getZ() >> 4);
            if ((full || loaded.contains(p) || compiled.contains(r)) && viewArea.level.getChunkSource().hasChunk(p.x, p.z)) add.add(r);
        }
        if (full) reachable.clear();
        add.sort(Comparator.comparingDouble(r -> c.distanceToSqr(r.getBoundingBox().getCenter())));
        reachable.addAll(add);
        full = false;
        loaded.clear();
        compiled.clear();
        for (RenderSection r : reachable) if (frustum.isVisible(r.getBoundingBox())) visibleSections.add(r);
    }
}
