// Stand-in for Minecraft 1.21.1's EntityModelSet (not the real game).
package net.minecraft.client.model.geom;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> DEFINITIONS = new HashMap<>();
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** Host-internal: the loader adds the definitions of EntityRenderersEvent.RegisterLayerDefinitions here. */
    public static void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
        DEFINITIONS.put(layer, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<LayerDefinition> s = DEFINITIONS.get(layer);
        if (s == null) throw new IllegalArgumentException("No model for layer " + layer);
        // Suppliers run lazily, once per layer per instance; Minecraft instead fills this map on
        // resource reload.
        return roots.computeIfAbsent(layer, l -> s.get()).bakeRoot();
    }
}
