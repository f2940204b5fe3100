// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.GlStateManager (plain host for the ralronia mod).
package com.mojang.blaze3d.platform;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.systems.RenderSystem;
import java.nio.IntBuffer;
import org.lwjgl.opengl.GL;

public class GlStateManager {
    public static boolean blend, depthTest, depthMask = true, cull;
    public static int srcRgb = 1, dstRgb, srcAlpha = 1, dstAlpha, drawFramebuffer, readFramebuffer, boundTexture;
    public static final boolean[] colorMask = {true, true, true, true};
    private static int nextId = 1;
    private static Boolean context;

    // Host: whether a GL context is current (probed once; again after contextChanged()).
    public static boolean glContextCurrent() {
        // Unlike Minecraft's GlStateManager, which always issues the OpenGL call, every GL call in
        // this stub is skipped when no context is current, and the probe result is cached until
        // contextChanged resets it.
        if (context == null) try { context = GL.getCapabilities() != null; } catch (Throwable t) { context = false; }
        return context;
    }
        public static void contextChanged() { context = null; }
    private static boolean gl() { return glContextCurrent(); }
    private static void cap(int cap, boolean on) { if (gl()) { if (on) glEnable(cap); else glDisable(cap); } }

    public static void _enableBlend() { cap(GL_BLEND, blend = true); }
    public static void _disableBlend() { cap(GL_BLEND, blend = false); }
    public static void _blendFuncSeparate(int sr, int dr, int sa, int da) {
        srcRgb = sr; dstRgb = dr; srcAlpha = sa; dstAlpha = da; if (gl()) glBlendFuncSeparate(sr, dr, sa, da);
    }
    public static void _enableDepthTest() { cap(GL_DEPTH_TEST, depthTest = true); }
    public static void _disableDepthTest() { cap(GL_DEPTH_TEST, depthTest = false); }
    public static void _depthMask(boolean m) { depthMask = m; if (gl()) glDepthMask(m); }
    public static void _enableCull() { cap(GL_CULL_FACE, cull = true); }
    public static void _disableCull() { cap(GL_CULL_FACE, cull = false); }
    public static void _disableScissorTest() { cap(GL_SCISSOR_TEST, false); }
    public static void _clearColor(float r, float g, float b, float a) { if (gl()) glClearColor(r, g, b, a); }
    public static void _clearDepth(double d) { if (gl()) glClearDepth(d); }
    /**
     * The checkError flag is ignored here, whereas Minecraft reads the GL error after clearing
     * when it is true.
     */
    public static void _clear(int mask, boolean checkError) { RenderSystem.recordOther("clear", mask); if (gl()) glClear(mask); }
    public static void _viewport(int x, int y, int w, int h) { if (gl()) glViewport(x, y, w, h); }
    public static void _glBindFramebuffer(int target, int fb) {
        if (target != GL_DRAW_FRAMEBUFFER) readFramebuffer = fb;
        if (target != GL_READ_FRAMEBUFFER) drawFramebuffer = fb;
        if (gl()) glBindFramebuffer(target, fb);
    }
    public static void _glBlitFrameBuffer(int a, int b, int c, int d, int e, int f, int g, int h, int mask, int filter) {
        RenderSystem.recordOther("blit", readFramebuffer); if (gl()) glBlitFramebuffer(a, b, c, d, e, f, g, h, mask, filter);
    }
    /**
     * Without a context, framebuffer and texture ids come from one shared counter starting at 1,
     * and glCheckFramebufferStatus always reports the framebuffer complete.
     */
    public static int glGenFramebuffers() { return gl() ? org.lwjgl.opengl.GL30.glGenFramebuffers() : nextId++; }
    public static void _glDeleteFramebuffers(int fb) { if (gl()) glDeleteFramebuffers(fb); }
    public static void _glFramebufferTexture2D(int t, int att, int texT, int tex, int lvl) { if (gl()) glFramebufferTexture2D(t, att, texT, tex, lvl); }
    public static int glCheckFramebufferStatus(int t) { return gl() ? org.lwjgl.opengl.GL30.glCheckFramebufferStatus(t) : GL_FRAMEBUFFER_COMPLETE; }
    public static int _genTexture() { return gl() ? glGenTextures() : nextId++; }
    public static void _deleteTexture(int tex) { if (gl()) glDeleteTextures(tex); }
    public static void _bindTexture(int tex) { boundTexture = tex; if (gl()) glBindTexture(GL_TEXTURE_2D, tex); }
    public static void _texParameter(int t, int name, int v) { if (gl()) glTexParameteri(t, name, v); }
    public static void _texImage2D(int t, int lvl, int in, int w, int h, int b, int f, int type, IntBuffer px) { if (gl()) glTexImage2D(t, lvl, in, w, h, b, f, type, px); }

    public enum SourceFactor {
        ONE(1), ONE_MINUS_SRC_ALPHA(771), SRC_ALPHA(770), ZERO(0);
        public final int value;
        SourceFactor(int v) { value = v; }
    }

    public enum DestFactor {
        ONE(1), ONE_MINUS_SRC_ALPHA(771), SRC_ALPHA(770), ZERO(0);
        public final int value;
        DestFactor(int v) { value = v; }
    }
}
