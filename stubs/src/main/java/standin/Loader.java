// Host-side loader of the stand-in for NeoForge 21.1's FML (plain host for the ralronia mod; not the real game).
package standin;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.*;
import java.util.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.*;
import net.neoforged.fml.common.*;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.*;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Loads the mod for one side; see /work/plan/notes/neoforge.md. */
public final class Loader {
    public static final String MOD_ID = "ralronia";
    public static final List<String> MOD_CLASSES = List.of("com.ralronia.RalroNia", "com.ralronia.client.RalroNiaClient");
    public static final List<String> SUBSCRIBERS = List.of("com.ralronia.client.ClientEvents");
    public static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE,
            Registries.ENTITY_TYPE, Registries.CREATIVE_MODE_TAB, Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT);
    public static final Map<ResourceKey<?>, Map<ResourceLocation, Object>> REGISTRY = new LinkedHashMap<>();
    public static Loader current;

    public final Dist dist;
    public final Path gameDir;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final List<Object> mods = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public RegisterKeyMappingsEvent keyMappings;
    public EntityRenderersEvent.RegisterLayerDefinitions layerDefinitions;
    public EntityRenderersEvent.RegisterRenderers renderers;
    public RegisterGuiLayersEvent guiLayers;
    public RegisterShadersEvent shaders;
    public RegisterClientReloadListenersEvent reloadListeners;

    private Loader(Dist dist, Path gameDir) {
        this.dist = dist;
        this.gameDir = gameDir;
        container = new ModContainer(MOD_ID, MOD_ID, modBus);
    }

    public static Loader load(Dist dist, Path gameDir, Set<String> otherMods) {
        FMLEnvironment.dist = dist;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        Network.reset();
        TicketController.REGISTERED.clear();
        RegisterClientExtensionsEvent.ITEMS.clear();
        REGISTRY.clear();
        Loader l = current = new Loader(dist, gameDir);
        List<ModContainer> all = new ArrayList<>(List.of(l.container));
        for (String id : otherMods) all.add(new ModContainer(id, id, null));
        ModList.set(new ModList(all));
        try {
            // Unlike FML, which finds @Mod classes by scanning, only the classes named in
            // MOD_CLASSES are tried, and one whose annotation names another mod id or leaves out
            // this dist is skipped.
            for (String name : MOD_CLASSES) {
                Class<?> c = Class.forName(name, false, Loader.class.getClassLoader());
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(MOD_ID) && Arrays.asList(mod.dist()).contains(dist))
                    l.mods.add(c.getConstructor(IEventBus.class, ModContainer.class).newInstance(l.modBus, l.container));
            }
            for (String name : SUBSCRIBERS) {
                Class<?> c = Class.forName(name, false, Loader.class.getClassLoader());
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
                NeoForge.EVENT_BUS.register(c);
                l.subscribers.add(c);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        l.applyConfigs();
        // Only these seven registries get a RegisterEvent, in this fixed order, so entries meant
        // for any other registry are never registered or bound.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) l.modBus.post(new RegisterEvent(key, REGISTRY.computeIfAbsent(key, k -> new LinkedHashMap<>())));
        l.modBus.post(new RegisterPayloadHandlersEvent());
        l.modBus.post(new RegisterTicketControllersEvent());
        if (dist.isClient()) {
            l.keyMappings = l.modBus.post(new RegisterKeyMappingsEvent());
            l.layerDefinitions = l.modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
            l.renderers = l.modBus.post(new EntityRenderersEvent.RegisterRenderers());
            l.guiLayers = l.modBus.post(new RegisterGuiLayersEvent(List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR)));
            l.shaders = l.modBus.post(new RegisterShadersEvent(ResourceManager.CLASSPATH));
            l.modBus.post(new RegisterClientExtensionsEvent());
            l.reloadListeners = l.modBus.post(new RegisterClientReloadListenersEvent());
            if (Minecraft.getInstance() != null) installClient(Minecraft.getInstance());
        }
        return l;
    }

    public void applyConfigs() {
        for (ModConfig mc : container.configs) {
            // Every config, SERVER type included, is read from gameDir/config at load time; FML
            // instead reads SERVER configs from the world's serverconfig folder when a server
            // starts and writes a file of defaults when one is missing, which this host never
            // does.
            Path file = gameDir.resolve("config").resolve(mc.getFileName());
            if ((mc.getType() != ModConfig.Type.CLIENT || dist.isClient()) && Files.isRegularFile(file)) {
                try (FileConfig fc = FileConfig.of(file, TomlFormat.instance())) {
                    fc.load();
                    mc.getSpec().acceptConfig(fc);
                }
            } else mc.getSpec().acceptConfig(null);
        }
    }

    public static void installClient(Minecraft mc) {
        Loader l = current;
        if (l == null || l.guiLayers == null) return;
        for (KeyMapping k : l.keyMappings.mappings) RegisterKeyMappingsEvent.addTo(mc.options, k);
        Map<ResourceLocation, LayeredDraw.Layer> old = new HashMap<>(mc.gui.layers);
        mc.gui.layers.clear();
        for (ResourceLocation id : l.guiLayers.order)
            mc.gui.layers.put(id, l.guiLayers.layers.getOrDefault(id, old.getOrDefault(id, (g, d) -> { })));
        mc.reloadResourcePacks();
    }

    public static Object lookup(ResourceKey<?> registry, ResourceLocation id) {
        return REGISTRY.getOrDefault(registry, Map.of()).get(id);
    }

    public static ResourceLocation idOf(ResourceKey<?> registry, Object value) {
        for (var e : REGISTRY.getOrDefault(registry, Map.of()).entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
}
