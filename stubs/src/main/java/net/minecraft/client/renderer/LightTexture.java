// Stand-in for Minecraft 1.21.1's LightTexture (not the real game).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.resources.ResourceLocation;

/** Packed light is block << 4 | sky << 20; while on, the light map is shader texture 2. */
public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    public void turnOnLightLayer() { RenderSystem.setShaderTexture(2, ResourceLocation.withDefaultNamespace("dynamic/light_map_1")); }
    public void turnOffLightLayer() { RenderSystem.setShaderTexture(2, 0); }
}
