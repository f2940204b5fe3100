// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem (plain host for the ralronia mod).
package com.mojang.blaze3d.systems;

import static com.mojang.blaze3d.platform.GlStateManager.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.*;
import java.util.*;
import java.util.function.Supplier;
import net.minecraft.client.renderer.*;
import net.minecraft.resources.ResourceLocation;
import org.joml.*;

public class RenderSystem {
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f modelViewMatrix = new Matrix4f(), projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final float[] shaderColor = {1, 1, 1, 1}, shaderFogColor = new float[4];
    private static ShaderInstance shader;
    private static final int[] shaderTextures = new int[12];
    private static final ResourceLocation[] textureLocations = new ResourceLocation[12];
    private static final Map<ResourceLocation, Integer> TEXTURE_IDS = new HashMap<>();
    private static final List<Draw> DRAWS = new ArrayList<>();

    // Host: kind "draw" (through shader, or renderType if set), "clear" (detail: mask) or "blit" (detail: source fb); target: RenderTarget bound for drawing (null: framebuffer 0).
    public record Draw(String kind, RenderTarget target, ShaderInstance shader, RenderType renderType,
                       int[] textures, ResourceLocation[] textureLocations, MeshData mesh, boolean blend, int[] blendFunc,
                       boolean depthTest, boolean depthMask, boolean cull, boolean[] colorMask, float[] shaderColor,
                       Matrix4f modelView, Matrix4f projection, Map<String, float[]> uniforms, int detail) {}

    public static List<Draw> draws() { return Collections.unmodifiableList(DRAWS); }
    public static void clearDraws() { DRAWS.clear(); }
    /**
     * Drawing here only appends a snapshot of the framebuffer, textures, blend, depth, cull,
     * colour mask, shader colour, matrices and uniforms to DRAWS; Minecraft's RenderSystem sends
     * draws to OpenGL and keeps no such list.
     */
    public static void recordDraw(MeshData mesh, ShaderInstance s, RenderType type) { record("draw", mesh, s, type, 0); }
    public static void recordOther(String kind, int detail) { record(kind, null, null, null, detail); }
    private static void record(String kind, MeshData mesh, ShaderInstance s, RenderType type, int detail) {
        DRAWS.add(new Draw(kind, RenderTarget.byFramebuffer(drawFramebuffer), s, type,
                shaderTextures.clone(), textureLocations.clone(), mesh, blend,
                new int[] {srcRgb, dstRgb, srcAlpha, dstAlpha}, depthTest, depthMask, cull, colorMask.clone(),
                shaderColor.clone(), new Matrix4f(modelViewMatrix), new Matrix4f(projectionMatrix),
                s == null ? Map.of() : s.uniformValues(), detail));
    }

    public static Matrix4fStack getModelViewStack() { return modelViewStack; }
    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    public static void applyModelViewMatrix() { modelViewMatrix.set(modelViewStack); }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) {
        projectionMatrix.set(m);
        vertexSorting = sorting;
    }
    public static void setShaderColor(float r, float g, float b, float a) { set(shaderColor, r, g, b, a); }
    public static float[] getShaderColor() { return shaderColor; }
    public static void setShaderFogColor(float r, float g, float b, float a) { set(shaderFogColor, r, g, b, a); }
    public static float[] getShaderFogColor() { return shaderFogColor; }
    private static void set(float[] c, float r, float g, float b, float a) { c[0] = r; c[1] = g; c[2] = b; c[3] = a; }

    public static void setShader(Supplier<ShaderInstance> s) { shader = s.get(); }
    public static ShaderInstance getShader() { return shader; }
    public static void setShaderTexture(int unit, int id) { shaderTextures[unit] = id; textureLocations[unit] = null; }
    public static void setShaderTexture(int unit, ResourceLocation loc) {
        // A location gets a fresh id from _genTexture on first use, and no image is loaded into
        // it; Minecraft takes the texture for the location from its TextureManager, loading it if
        // needed.
        shaderTextures[unit] = TEXTURE_IDS.computeIfAbsent(loc, l -> _genTexture());
        textureLocations[unit] = loc;
    }
    public static void bindTexture(int id) { _bindTexture(id); }

    public static void enableBlend() { _enableBlend(); }
    public static void disableBlend() { _disableBlend(); }
    public static void defaultBlendFunc() {
        blendFuncSeparate(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA, SourceFactor.ONE, DestFactor.ZERO);
    }
    public static void blendFunc(SourceFactor s, DestFactor d) { _blendFuncSeparate(s.value, d.value, s.value, d.value); }
    public static void blendFuncSeparate(SourceFactor sr, DestFactor dr, SourceFactor sa, DestFactor da) {
        _blendFuncSeparate(sr.value, dr.value, sa.value, da.value);
    }
    public static void enableDepthTest() { _enableDepthTest(); }
    public static void disableDepthTest() { _disableDepthTest(); }
    public static void depthMask(boolean m) { _depthMask(m); }
    public static void enableCull() { _enableCull(); }
    public static void disableCull() { _disableCull(); }
}
