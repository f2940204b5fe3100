// Stand-in for Minecraft 1.21.1's EntityRenderers (not the real game).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) { PROVIDERS.put(type, provider); }

    /**
     * Unlike Minecraft, the returned map is mutable and a provider's exception passes unwrapped.
     */
    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> map = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> map.put(type, provider.create(context)));
        return map;
    }
}
