// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderTarget (plain host for the ralronia mod).
package com.mojang.blaze3d.pipeline;

import static com.mojang.blaze3d.platform.GlStateManager.*;
import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.*;

public abstract class RenderTarget {
    private static final Map<Integer, RenderTarget> LIVE = new HashMap<>();
    public int width, height, viewWidth, viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1, depthBufferId = -1;
    public final float[] clearChannels = {1, 1, 1, 0};

    public RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    /**
     * Looks a target up by framebuffer id in the LIVE map that createBuffers fills and
     * destroyBuffers empties; Minecraft's RenderTarget keeps no such registry.
     */
    public static RenderTarget byFramebuffer(int fb) { return LIVE.get(fb); }

    public void resize(int w, int h, boolean clearError) { destroyBuffers(); createBuffers(w, h, clearError); }

    public void destroyBuffers() {
        unbindWrite();
        if (depthBufferId > -1) _deleteTexture(depthBufferId);
        if (colorTextureId > -1) _deleteTexture(colorTextureId);
        if (LIVE.remove(frameBufferId) != null) _glDeleteFramebuffers(frameBufferId);
        frameBufferId = colorTextureId = depthBufferId = -1;
    }

    public void createBuffers(int w, int h, boolean clearError) {
        viewWidth = width = w;
        viewHeight = height = h;
        LIVE.put(frameBufferId = GlStateManager.glGenFramebuffers(), this);
        colorTextureId = texture(GL_RGBA8, GL_RGBA, GL_UNSIGNED_BYTE, GL_COLOR_ATTACHMENT0);
        if (useDepth) depthBufferId = texture(GL_DEPTH_COMPONENT, GL_DEPTH_COMPONENT, GL_FLOAT, GL_DEPTH_ATTACHMENT);
        int status = GlStateManager.glCheckFramebufferStatus(GL_FRAMEBUFFER);
        // Without a GL context this never throws, since the stub GlStateManager then reports every
        // framebuffer complete.
        if (status != GL_FRAMEBUFFER_COMPLETE) throw new RuntimeException("Framebuffer incomplete: " + status);
        clear(clearError);
    }

    private int texture(int internal, int format, int type, int attachment) {
        int id = _genTexture();
        _bindTexture(id);
        _texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        _texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        _texImage2D(GL_TEXTURE_2D, 0, internal, width, height, 0, format, type, null);
        _bindTexture(0);
        _glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        _glFramebufferTexture2D(GL_FRAMEBUFFER, attachment, GL_TEXTURE_2D, id, 0);
        return id;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearChannels[0] = r; clearChannels[1] = g; clearChannels[2] = b; clearChannels[3] = a;
    }

    public void clear(boolean clearError) {
        bindWrite(true);
        _clearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        _clearDepth(1.0);
        _clear(GL_COLOR_BUFFER_BIT | (useDepth ? GL_DEPTH_BUFFER_BIT : 0), clearError);
        unbindWrite();
    }

    public void bindWrite(boolean setViewport) {
        _glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) _viewport(0, 0, viewWidth, viewHeight);
    }
    public void unbindWrite() { _glBindFramebuffer(GL_FRAMEBUFFER, 0); }
    public int getColorTextureId() { return colorTextureId; }
}
