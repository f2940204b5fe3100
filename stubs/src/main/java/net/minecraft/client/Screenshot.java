// Stand-in for Minecraft 1.21.1's Screenshot (plain host, not the real game).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

public class Screenshot {
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage img = new NativeImage(target.width, target.height, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        img.downloadTexture(0, true);
        img.flipY();
        return img;
    }
}
