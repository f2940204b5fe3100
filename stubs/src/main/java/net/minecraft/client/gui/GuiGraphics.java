// Stand-in for Minecraft 1.21.1's GuiGraphics (plain host, not the real game).
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/**
 * Draws nothing: blit only records its arguments with a copy of the current shader color and pose,
 * which callers can read back through blits().
 */
public class GuiGraphics {
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight, float[] color, Matrix4f pose) { }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<Blit> blits = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset,
            float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(atlasLocation, x, y, width, height, uOffset, vOffset, uWidth, vHeight, textureWidth,
                textureHeight, RenderSystem.getShaderColor().clone(), new Matrix4f(pose.last().pose())));
    }

    public List<Blit> blits() { return blits; }
}
