// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.*;

public class PoseStack {
    private final ArrayDeque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // Non-uniform scales also multiply normals by the cube root of |x·y·z|; Minecraft applies
        // just the inverse scale there.
        p.normal.scale(1 / x, 1 / y, 1 / z).scale((float) java.lang.Math.cbrt(java.lang.Math.abs(x * y * z)));
    }
    public void mulPose(Quaternionf q) { last().pose.rotate(q); last().normal.rotate(q); }
    public void pushPose() { Pose p = last(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }
    public Pose last() { return stack.getLast(); }

    public record Pose(Matrix4f pose, Matrix3f normal) {}
}
