// Stand-in for Minecraft 1.21.1's Gui (plain host, not the real game).
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** The HUD: NeoForge's ordered layers (the loader fills them from RegisterGuiLayersEvent), drawn in order. */
public class Gui {
    public final LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public Gui(Minecraft minecraft) { }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (LayeredDraw.Layer layer : layers.values()) layer.render(guiGraphics, deltaTracker);
    }
}
