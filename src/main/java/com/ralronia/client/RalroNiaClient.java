/*
 * Client-side setup for the mod: the constructor registers listeners on the mod event bus, and
 * each listener hands one kind of client content to its registration event. That content is key
 * mappings, model layers, entity renderers, a HUD layer, shaders and a custom item renderer for
 * the portal gun. The reload listener registered last works on the same renderer instance that the
 * item extension registered before it hands out.
 */
package com.ralronia.client;

import com.ralronia.RalroNia;
import com.ralronia.client.model.RalroNiaModel;
import com.ralronia.client.render.GrabbedBlockRenderer;
import com.ralronia.client.render.RalroNiaItemRenderer;
import com.ralronia.client.render.PortalProjectileRenderer;
import com.ralronia.client.render.PortalShaders;
import com.ralronia.registry.ModRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Loaded only on the physical client, so client-only classes such as Minecraft can be referenced
 * here safely.
 */
@Mod(value = "ralronia", dist = Dist.CLIENT)
public class RalroNiaClient {

    public RalroNiaClient(IEventBus modBus, ModContainer container) {
        // Uses NeoForge's generic ConfigurationScreen, which builds its screen from whatever
        // config this mod's container has registered.
        container.registerExtensionPoint(
            IConfigScreenFactory.class, ConfigurationScreen::new);

        // The three key mappings live as static fields on ClientEvents, and only mappings
        // registered through this event can be bound in the controls menu.
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> {
            e.register(ClientEvents.KEY_GRAB);
            e.register(ClientEvents.KEY_RESET);
            e.register(ClientEvents.KEY_ZOOM);
        });

        // Layer definitions must be registered under the same LAYER keys that the renderers below
        // bake, or their construction finds no model.
        modBus.addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, e -> {
            e.registerLayerDefinition(
                RalroNiaModel.LAYER, RalroNiaModel::createLayer);
            e.registerLayerDefinition(
                PortalProjectileRenderer.LAYER, PortalProjectileRenderer::createLayer);
        });
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, e -> {
            // Calling get() here is valid because entity types are already registered when this
            // event fires.
            e.registerEntityRenderer(
                ModRegistry.PORTAL_PROJECTILE.get(), PortalProjectileRenderer::new);
            e.registerEntityRenderer(
                ModRegistry.GRABBED_BLOCK.get(), GrabbedBlockRenderer::new);
        });

        // Places the indicator directly above the vanilla crosshair, so it draws over it.
        modBus.addListener(RegisterGuiLayersEvent.class, e ->
            e.registerAbove(VanillaGuiLayers.CROSSHAIR, RalroNia.id("indicator"),
                ClientEvents::renderIndicator));

        modBus.addListener(
            RegisterShadersEvent.class, PortalShaders::register);

        // The portal gun item draws through its own renderer, created lazily.
        modBus.addListener(RegisterClientExtensionsEvent.class, e ->
            e.registerItem(new IClientItemExtensions() {
                // Stays null until the first getCustomRenderer call, because the block entity
                // dispatcher and entity models it needs are not ready at registration time.
                private RalroNiaItemRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // Builds the renderer once and returns the same instance afterward, which lets
                    // the reload listener reload the renderer that is actually in use.
                    if (renderer == null) {
                        var mc = Minecraft.getInstance();
                        renderer = new RalroNiaItemRenderer(
                            mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
                    }
                    return renderer;
                }

                @Override
                public HumanoidModel.ArmPose getArmPose(LivingEntity entity,
                        InteractionHand hand, ItemStack stack) {
                    // Gives every entity holding the gun, in either hand, the bow-aiming arm pose.
                    return HumanoidModel.ArmPose.BOW_AND_ARROW;
                }
            }, ModRegistry.PORTAL_GUN.get()));

        // Nothing reloads a custom item renderer by itself, so the gun's model is rebuilt here on
        // every resource reload.
        modBus.addListener(RegisterClientReloadListenersEvent.class, e ->
            e.registerReloadListener((ResourceManagerReloadListener) rm -> IClientItemExtensions
                .of(ModRegistry.PORTAL_GUN.get()).getCustomRenderer().onResourceManagerReload(rm)));
    }
}
