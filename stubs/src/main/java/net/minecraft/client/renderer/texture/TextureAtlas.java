// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureAtlas (plain host for the ralronia mod).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
