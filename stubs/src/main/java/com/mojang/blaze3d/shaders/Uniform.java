// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.shaders.Uniform (plain host for the ralronia mod).
package com.mojang.blaze3d.shaders;

import java.util.List;
import org.joml.Matrix4f;

public class Uniform extends AbstractUniform {
    private final String name;
    private final int count;
    private final int[] ints;
    private final float[] floats;

    public Uniform(String name, int type, int count) {
        this.name = name;
        this.count = count;
        ints = new int[type < 4 ? count : 0];
        floats = new float[type < 4 ? 0 : count];
    }

    public static int getTypeFromString(String t) {
        int i = List.of("int", "float", "matrix2x2", "matrix3x3", "matrix4x4").indexOf(t);
        return i < 1 ? i : i == 1 ? 4 : i + 6;
    }

    public String getName() { return name; }
    public float[] values() {
        float[] f = floats.clone();
        if (ints.length > 0) f = new float[count];
        for (int i = 0; i < ints.length; i++) f[i] = ints[i];
        return f;
    }

    @Override public void set(float[] v) {
        // Values are only stored here for values() to read back; Minecraft's Uniform marks itself
        // dirty and uploads them to OpenGL.
        for (int k = 0; k < v.length && k < count; k++) if (ints.length > 0) ints[k] = (int) v[k]; else floats[k] = v[k];
    }
    @Override public void set(float x) { set(new float[] {x}); }
    @Override public void set(float x, float y, float z) { set(new float[] {x, y, z}); }
    @Override public void set(int x) { set(new float[] {x}); }
    @Override public void set(int x, int y) { set(new float[] {x, y}); }
    @Override public void set(Matrix4f m) { set(m.get(new float[16])); }
}
