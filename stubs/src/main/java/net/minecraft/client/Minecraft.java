// Stand-in for Minecraft 1.21.1's Minecraft (plain host, not the real game).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Host client: the constructor makes itself the instance and hands itself to the loader. runFrame
 * drives timing, ticks, turning and rendering from a clock the caller gives. There is no server,
 * no hit results and no overlays, so a tick only handles screens, the three interaction keys, the
 * game renderer, entities and sound.
 */
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Gui gui;
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window;
    private final User user;
    private final SoundManager soundManager = new SoundManager();
    /**
     * The provider returns its input, so a tick is always 50 ms; the game instead follows the
     * level's tick rate.
     */
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer(20f, 0L, mspt -> mspt);
    private final ResourceManager resourceManager = ResourceManager.CLASSPATH;
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(entityModels, () -> blockRenderer);
    public final List<String> profilerPushes = new ArrayList<>();
    private final ProfilerFiller profiler = new ProfilerFiller() {
        private int depth;
        public void push(String name) { depth++; profilerPushes.add(name); }
        public void pop() { if (--depth < 0) throw new IllegalStateException("Tried to pop one too many times"); }
    };
    public RenderTarget mainRenderTarget;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private Entity cameraEntity;
    private boolean pause;
    private int rightClickDelay;
    private GuiGraphics lastGuiGraphics;

    public Minecraft(File gameDirectory, User user, Window window) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.user = user;
        this.window = window;
        this.options = new Options(this, gameDirectory);
        this.gui = new Gui(this);
        this.mainRenderTarget = new MainTarget(window.getWidth(), window.getHeight());
        ItemRenderer items = new ItemRenderer();
        RenderBuffers buffers = new RenderBuffers();
        this.gameRenderer = new GameRenderer(this, items, resourceManager, buffers);
        this.levelRenderer = new LevelRenderer(this, new EntityRenderDispatcher(items, blockRenderer, entityModels, resourceManager),
                blockEntityRenderDispatcher, buffers);
        resizeDisplay();
        standin.Host.client = this;
        standin.Loader.installClient(this);
    }

    public static Minecraft getInstance() { return instance; }

    /** Runs the reload listeners the mods registered over the classpath resources (start-up and F3+T). */
    public void reloadResourcePacks() {
        var l = standin.Loader.current;
        if (l != null && l.reloadListeners != null) l.reloadListeners.listeners.forEach(r -> r.reload(resourceManager));
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        levelRenderer.setLevel(level);
        if (level == null) player = null;
        if (level == null) cameraEntity = null;
    }

    public void setPlayer(LocalPlayer player) { this.player = player; this.cameraEntity = player; }

    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        soundManager.stop();
        setScreen(null);
        setLevel(null);
    }

    /**
     * Posts no screen events, and a null screen with no level stays null instead of becoming the
     * game's title screen.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        // Any pause screen pauses here; the game also needs a singleplayer server that is not open
        // to LAN.
        pause = screen != null && screen.isPauseScreen();
    }

    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        if (mainRenderTarget.width != window.getWidth() || mainRenderTarget.height != window.getHeight())
            mainRenderTarget.resize(window.getWidth(), window.getHeight(), ON_OSX);
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (rightClickDelay > 0) rightClickDelay--;
        pause = screen != null && screen.isPauseScreen();
        if (screen != null) screen.tick();
        if (player != null && screen == null) {
            while (options.keyAttack.consumeClick()) interaction(0, options.keyAttack, InteractionHand.MAIN_HAND);
            while (options.keyUse.consumeClick()) startUseItem();
            while (options.keyPickItem.consumeClick()) interaction(2, options.keyPickItem, InteractionHand.MAIN_HAND);
            if (options.keyUse.isDown() && rightClickDelay == 0) startUseItem();
        }
        if (level != null && !pause) {
            gameRenderer.tick();
            level.tickEntities();
        }
        soundManager.tick(pause);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void runFrame(long timeMillis) {
        int ticks = timer.advanceTime(timeMillis, true);
        for (int i = 0; i < Math.min(10, ticks); i++) tick();
        timer.updatePauseState(pause);
        mouseHandler.handleAccumulatedMovement();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        gameRenderer.render(timer, true);
        lastGuiGraphics = new GuiGraphics(this);
        if (player != null) gui.render(lastGuiGraphics, timer);
        if (screen != null) screen.render(lastGuiGraphics, 0, 0, timer.getGameTimeDeltaPartialTick(false));
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(timer));
    }

    private boolean interaction(int button, KeyMapping key, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered e = new InputEvent.InteractionKeyMappingTriggered(button, key, hand);
        NeoForge.EVENT_BUS.post(e);
        // Vanilla swings on every attack; a cancelled interaction swings only if the event still asks to.
        if (e.isCanceled() ? e.shouldSwingHand() : button == 0) player.swing(hand);
        return e.isCanceled();
    }

    /**
     * Only posts the interaction event for each hand and stops at the first cancelled one; the
     * game first checks hit results and performs the use.
     */
    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) if (interaction(1, options.keyUse, hand)) return;
    }

    public boolean isPaused() { return pause; }
    public Window getWindow() { return window; }
    public User getUser() { return user; }
    public DeltaTracker getTimer() { return timer; }
    public SoundManager getSoundManager() { return soundManager; }
    public ProfilerFiller getProfiler() { return profiler; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public Entity getCameraEntity() { return cameraEntity; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public GuiGraphics lastGuiGraphics() { return lastGuiGraphics; }
}
