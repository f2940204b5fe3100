// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

import java.util.*;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();
    private MeshData.Vertex v;
    private boolean building = true;

    /**
     * The ByteBufferBuilder is ignored and vertices go to a Java list; Minecraft writes them into
     * that buffer's native memory.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private void endVertex() {
        if (v != null && v.set != format.elements)
            throw new IllegalStateException("Missing elements in vertex: " + VertexFormat.names(format.elements & ~v.set));
    }
    private boolean has(int element) {
        if (v == null) throw new IllegalStateException("Not building!");
        v.set |= element & format.elements;
        return (format.elements & element) != 0;
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        vertices.add(v = new MeshData.Vertex());
        v.x = x; v.y = y; v.z = z; v.set = 1;
        return this;
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        if (has(2)) v.color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255;
        return this;
    }
    @Override public VertexConsumer setUv(float u, float w) { if (has(4)) { v.u = u; v.v = w; } return this; }
    @Override public VertexConsumer setUv1(int u, int w) { if (has(8)) v.overlay = w << 16 | u & 0xFFFF; return this; }
    @Override public VertexConsumer setUv2(int u, int w) { if (has(16)) v.light = w << 16 | u & 0xFFFF; return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { if (has(32)) { v.nx = x; v.ny = y; v.nz = z; } return this; }

    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        building = false;
        return vertices.isEmpty() ? null : new MeshData(new MeshData.DrawState(format, vertices.size(), mode), List.copyOf(vertices));
    }
    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
