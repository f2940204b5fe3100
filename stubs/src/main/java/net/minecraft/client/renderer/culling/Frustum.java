// Stand-in for Minecraft 1.21.1's Frustum (not the real game).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection planes;
    private double camX, camY, camZ;

    public Frustum(Matrix4f frustum, Matrix4f projection) { planes = new FrustumIntersection(projection.mul(frustum, new Matrix4f())); }

    public void prepare(double camX, double camY, double camZ) { this.camX = camX; this.camY = camY; this.camZ = camZ; }

    public boolean isVisible(AABB b) {
        return planes.testAab((float) (b.minX - camX), (float) (b.minY - camY), (float) (b.minZ - camZ),
                (float) (b.maxX - camX), (float) (b.maxY - camY), (float) (b.maxZ - camZ));
    }
}
