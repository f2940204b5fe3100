// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) throw new IllegalStateException("No shader set");
        shader.apply();
        RenderSystem.recordDraw(mesh, shader, null);
    }
}
