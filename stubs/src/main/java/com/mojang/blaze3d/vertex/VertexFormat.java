// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormat (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

import java.util.*;

public class VertexFormat {
    private static final String[] NAMES = {"Position", "Color", "UV0", "UV1", "UV2", "Normal"};
    final int elements;
    private final String name;

    VertexFormat(String name, int elements) { this.name = name; this.elements = elements; }

    public List<String> getElementAttributeNames() { return names(elements); }
    static List<String> names(int bits) {
        List<String> out = new ArrayList<>();
        // Names follow bit order, not Minecraft's element order, so POSITION_TEX_COLOR gives Color
        // before UV0.
        for (int i = 0; i < NAMES.length; i++) if ((bits & 1 << i) != 0) out.add(NAMES[i]);
        return out;
    }
    @Override public String toString() { return name; }

    public enum Mode { LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }
}
