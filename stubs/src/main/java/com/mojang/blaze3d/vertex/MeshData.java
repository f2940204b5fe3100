// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData implements AutoCloseable {
    private final DrawState drawState;
    private final List<Vertex> vertices;

    MeshData(DrawState drawState, List<Vertex> vertices) { this.drawState = drawState; this.vertices = vertices; }

    public DrawState drawState() { return drawState; }
    public List<Vertex> vertices() { return vertices; }
    @Override public void close() {}

    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {}

    // Host: color is ARGB; overlay, light: v << 16 | u.
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;
        int set;
    }
}
