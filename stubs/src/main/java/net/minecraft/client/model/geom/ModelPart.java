// Stand-in for Minecraft 1.21.1's ModelPart (not the real game).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.*;
import org.joml.*;

/**
 * Unlike Minecraft's ModelPart, this stub has no xScale, yScale or zScale and no skipDraw flag, so
 * parts are never scaled and every visible part draws its cubes.
 */
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }

    public void loadPose(PartPose p) { x = p.x; y = p.y; z = p.z; xRot = p.xRot; yRot = p.yRot; zRot = p.zRot; }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube c : cubes) c.compile(pose.last(), buffer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    /** A box in pixels with box UV; per face: corners a b c d (counter-clockwise from outside), uv rect, normal. */
    public static final class Cube {
        private final float[][] faces;
        private final float texW, texH;

        /**
         * Cubes here take no grow or mirror arguments, both of which Minecraft's cube constructor
         * accepts.
         */
        public Cube(int u, int v, float x0, float y0, float z0, float w, float h, float d, float texW, float texH) {
            float x1 = x0 + w, y1 = y0 + h, z1 = z0 + d, a = u + d, b = a + w, c = b + w, e = b + d, f = e + w, v1 = v + d, v2 = v1 + h;
            this.texW = texW;
            this.texH = texH;
            faces = new float[][] {
                {x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0, a, v, b, v1, 0, -1, 0},
                {x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1, b, v, c, v1, 0, 1, 0},
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, u, v1, a, v2, -1, 0, 0},
                {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, a, v1, b, v2, 0, 0, -1},
                {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, b, v1, e, v2, 1, 0, 0},
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, e, v1, f, v2, 0, 0, 1}};
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Vector4f p = new Vector4f();
            for (float[] q : faces) {
                Vector3f n = pose.normal().transform(new Vector3f(q[16], q[17], q[18]));
                for (int k = 0; k < 4; k++) { // a takes (u1, v0), b (u0, v0), c (u0, v1), d (u1, v1)
                    pose.pose().transform(p.set(q[k * 3] / 16, q[k * 3 + 1] / 16, q[k * 3 + 2] / 16, 1));
                    buffer.addVertex(p.x, p.y, p.z, color, q[k == 0 || k == 3 ? 14 : 12] / texW, q[k < 2 ? 13 : 15] / texH, overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
