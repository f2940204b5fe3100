// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher (not the real game).
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Renderers by entity type, made from EntityRenderers' providers on first use. */
public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;

    public EntityRenderDispatcher(ItemRenderer items, BlockRenderDispatcher blocks, EntityModelSet models, ResourceManager resources) {
        context = new EntityRendererProvider.Context(blocks, models);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Built lazily on first lookup in this stub; the game builds them on resource reload.
        if (renderers == null) renderers = EntityRenderers.createEntityRenderers(context);
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
}
