// Stand-in for NeoForge 21.1's RegisterGuiLayersEvent (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.client.event;

import java.util.*;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public final List<ResourceLocation> order;
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new HashMap<>();

    public RegisterGuiLayersEvent(List<ResourceLocation> vanillaLayers) { order = new ArrayList<>(vanillaLayers); }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        if (!order.contains(other)) throw new IllegalArgumentException("Unknown layer " + other);
        if (order.contains(id)) throw new IllegalArgumentException("Layer " + id + " already registered");
        order.add(order.indexOf(other) + 1, id);
        layers.put(id, layer);
    }

}
