/*
 * Client-side glue for the gun: it turns attack, use and the mod's grab, reset and zoom keys into
 * KeyEvent packets, keeps per-tick state in ClientState, predicts portal teleports for the local
 * player and forwards render hooks. Clicks arrive through onClickInput, while onClientTick handles
 * key edges, zoom progress, hand-bounce decay, held-entity movement and portal ambience.
 * onPlayerTick checks each paired portal in ClientPortalCache and applies a crossing locally
 * before telling the server. zoomMultiplier feeds both the FOV and mouse-sensitivity handlers, and
 * renderIndicator draws the crosshair portal indicator from ClientState. Logging out clears this
 * shared state.
 */
package com.ralronia.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralronia.RalroNia;
import com.ralronia.client.render.PortalRenderer;
import com.ralronia.client.render.PortalViewRenderer;
import com.ralronia.client.sound.PortalAmbienceSound;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.network.PortalNetwork;
import com.ralronia.portal.GrabHelper;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.portal.PortalTeleporter;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client event handling: keys, ticks, zoom, HUD indicator and rendering hooks.
 */
@EventBusSubscriber(modid = "ralronia", value = Dist.CLIENT)
public final class ClientEvents {

    public static final String CATEGORY = "key.categories.ralronia";

    /**
     * Grab defaults to G and, like reset, only responds in game because of the IN_GAME conflict
     * context.
     */
    public static final KeyMapping KEY_GRAB = new KeyMapping("key.ralronia.grab",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping KEY_RESET = new KeyMapping("key.ralronia.reset",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, CATEGORY);
    /**
     * Zoom is bound to the middle mouse button, which onClickInput stops from picking blocks while
     * a gun is held.
     */
    public static final KeyMapping KEY_ZOOM = new KeyMapping("key.ralronia.zoom",
            KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_MIDDLE, CATEGORY);

    /**
     * Four crosshair halves, left for portal A and right for portal B, each in an empty and a full
     * form chosen by the indicator's portalA or portalB flag.
     */
    private static final ResourceLocation L_EMPTY =
            RalroNia.id("textures/overlay/lempty.png");
    private static final ResourceLocation L_FULL =
            RalroNia.id("textures/overlay/lfull.png");
    private static final ResourceLocation R_EMPTY =
            RalroNia.id("textures/overlay/rempty.png");
    private static final ResourceLocation R_FULL =
            RalroNia.id("textures/overlay/rfull.png");

    /**
     * Set by onClickInput on the first trigger of a press and cleared in onClientTick once the
     * vanilla key is up, so one held press fires once.
     */
    private static boolean attackWasDown;
    private static boolean useWasDown;
    /**
     * resetWasDown holds last tick's reset-key state for edge detection; holdingResetKey records
     * whether a gun was held at press time; hasResetPortal marks that a per-button reset happened
     * during the current hold.
     */
    private static boolean resetWasDown;
    private static boolean holdingResetKey;
    private static boolean hasResetPortal;
    /**
     * Gun-held state from the previous tick, used to play the equip sound only on the tick the gun
     * appears.
     */
    private static boolean hadGun;
    private static final Set<PortalPlacement> AMBIENCE = new HashSet<>();

    private ClientEvents() {
    }

    /**
     * True only with a player present, no screen open and the player not in spectator mode.
     */
    private static boolean canAct(Minecraft mc) {
        return mc.player != null && mc.screen == null && !mc.player.isSpectator();
    }

    // --- attack/use are sent to the server as gun actions, swallowing the vanilla interaction ---

    @SubscribeEvent
    public static void onClickInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Only acts while a gun is held; otherwise vanilla handling is untouched.
        Minecraft mc = Minecraft.getInstance();
        if (!canAct(mc) || RalroNiaItem.getHeldGun(mc.player).isEmpty()) return;

        if (event.isPickBlock()) {
            // Middle mouse is repurposed for zoom; never pick a block.
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        boolean attack = event.isAttack();
        boolean use = event.isUseItem();
        if (!attack && !use) return;

        // Swallow the vanilla attack/use so the gun never breaks blocks or
        // starts a food/drink animation.
        event.setCanceled(true);
        event.setSwingHand(false);
        // Repeated triggers while the same button stays held are cancelled but send nothing.
        if (attack ? attackWasDown : useWasDown) return;
        if (attack) attackWasDown = true; else useWasDown = true;

        // With the reset key held, attack resets portal A and use resets portal B; hasResetPortal
        // then keeps the key's release from also sending RESET_BOTH.
        if (KEY_RESET.isDown()) {
            // Reset key held: reset the portal for this button instead of firing.
            hasResetPortal = true;
            PacketDistributor.sendToServer(
                    new PortalNetwork.KeyEvent(attack ? PortalNetwork.RESET_A : PortalNetwork.RESET_B));
            ClientState.nudgeHand(-15f);
        } else {
            // firingTime restarts at 0 only when the player holds nothing; while grabbing,
            // onClientTick keeps it capped at 4.
            if (ClientState.GRABS.get(mc.player.getId()) == null) {
                ClientState.firingTime = 0;
            }
            PacketDistributor.sendToServer(
                    new PortalNetwork.KeyEvent(attack ? PortalNetwork.FIRE_A : PortalNetwork.FIRE_B));
            ClientState.nudgeHand(50f);
        }
    }

    // --- per-tick client state ---

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The click flags are cleared before the null check, so they cannot stay set while no
        // player exists.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clear the swallowed-click flags once the buttons are released.
        attackWasDown = attackWasDown && mc.options.keyAttack.isDown();
        useWasDown = useWasDown && mc.options.keyUse.isDown();

        if (player == null || mc.level == null) {
            return;
        }

        // Whether a gun is held is read once here and used by every branch below.
        boolean hasGun = !RalroNiaItem.getHeldGun(player).isEmpty();

        // Reset key press/release detection.
        boolean resetDown = KEY_RESET.isDown() && mc.screen == null;
        if (resetDown && !resetWasDown) {
            // Pressing records whether a gun was held; RESET_BOTH is sent on release only if a gun
            // is still held and no per-button reset came in between.
            holdingResetKey = hasGun;
        } else if (!resetDown && resetWasDown) {
            // Released without a per-button reset in between.
            if (holdingResetKey && hasGun && !hasResetPortal) {
                PacketDistributor.sendToServer(new PortalNetwork.KeyEvent(PortalNetwork.RESET_BOTH));
                ClientState.nudgeHand(-15f);
            }
            holdingResetKey = false;
            hasResetPortal = false;
        }
        resetWasDown = resetDown;

        // Grab key.
        while (KEY_GRAB.consumeClick()) {
            if (canAct(mc) && (hasGun || ClientState.GRABS.containsKey(player.getId()))) {
                if (hasGun) ClientState.nudgeHand(-15f);
                PacketDistributor.sendToServer(new PortalNetwork.KeyEvent(PortalNetwork.GRAB));
            }
        }
        // Zoom key.
        while (KEY_ZOOM.consumeClick()) {
            if (canAct(mc) && hasGun) {
                ClientState.zoom = !ClientState.zoom;
            }
        }
        // Losing the gun turns zoom off, after which the counter winds down.
        if (ClientState.zoom && !hasGun) {
            ClientState.zoom = false;
        }

        // zoomCounter climbs by one per unpaused tick to at most 5 while zoomed and falls back to
        // -1 when not, where zoomMultiplier returns 1.
        if (!mc.isPaused()) {
            if (ClientState.zoom) {
                ClientState.zoomCounter = Math.min(5, ClientState.zoomCounter + 1);
            } else if (ClientState.zoomCounter >= 0) {
                ClientState.zoomCounter--;
            }
        }

        // firingTime counts ticks since a shot; while the player has an active grab it is held at
        // 4 or less and the grab's own time advances.
        ClientState.firingTime++;
        ClientState.ClientGrab g = ClientState.GRABS.get(player.getId());
        if (g != null) {
            g.time++;
            ClientState.firingTime = Math.min(ClientState.firingTime, 4);
        }

        ClientState.prevHandNudge = ClientState.handNudge;
        // The bounce decays geometrically: a nudge of 50 becomes 30, 18, then 10.8 over three
        // ticks; prevHandNudge keeps the previous tick's value.
        ClientState.handNudge *= 0.6f;

        // Plays only on the tick the gun becomes held, and only if the config allows it; hadGun is
        // updated either way.
        if (hasGun && !hadGun && RalroNiaConfig.EQUIP_ITEM_SOUND.get()) {
            mc.level.playLocalSound(player.getX(), player.getEyeY(),
                    player.getZ(), ModSounds.ACTIVATION.get(),
                    SoundSource.PLAYERS, 0.2f, 1f, false);
        }
        hadGun = hasGun;

        // Client-side positioning of the entity held by the local player.
        for (ClientState.ClientGrab grab : ClientState.GRABS.values()) {
            Entity grabber = mc.level.getEntity(grab.grabberId);
            Entity grabbed = mc.level.getEntity(grab.grabbedId);
            // Only grabs held by the local player are moved here.
            if (grabber != player || grabbed == null) {
                continue;
            }
            Vec3 target = GrabHelper.holdTarget(player, grabbed, grab.distance, 1f);
            Vec3 cur = grabbed.position();
            // The old position is set to the current one so the frame interpolates from here to
            // the new position instead of from an older tick.
            grabbed.xo = cur.x;
            grabbed.yo = cur.y;
            grabbed.zo = cur.z;
            // Each tick the entity covers half the remaining gap: 4 blocks short of the target
            // becomes 2, then 1, then 0.5.
            Vec3 next = cur.add(target.subtract(cur).scale(0.5));
            grabbed.setPos(next.x, next.y, next.z);
            // lerpTo with zero steps points the interpolation target at the new position too, so
            // it does not drag the entity back.
            grabbed.lerpTo(next.x, next.y, next.z, grabbed.getYRot(),
                    grabbed.getXRot(), 0);
        }

        // Start the ambience sound once per portal.
        for (PortalPlacement p : ClientPortalCache.all()) {
            // playedAmbience is stored on the placement, so each portal starts its ambience sound
            // once even though all() is rebuilt every tick.
            if (!p.playedAmbience) {
                p.playedAmbience = true;
                mc.getSoundManager().play(new PortalAmbienceSound(p));
            }
        }
    }

    // --- client-side portal teleport prediction ---

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Runs before each player tick, only for the local player, and not while riding or
        // spectating.
        if (!(event.getEntity() instanceof LocalPlayer player)
                || player.isPassenger() || player.isSpectator()) {
            return;
        }
        for (PortalPlacement p : ClientPortalCache.all()) {
            // Portals without a pair are skipped, since the check needs both geometries.
            if (!p.hasPair()) {
                continue;
            }
            // Gravity is off for no-gravity players and while flying; it is passed to the check
            // along with the current velocity.
            boolean gravity = !player.isNoGravity() && !player.getAbilities().flying;
            PortalTeleporter.Result r = PortalTeleporter.check(player,
                    player.getDeltaMovement(), p.geometry, p.pairGeometry, gravity);
            if (r != null) {
                // The pose is applied locally at once, and the same result, with the entry
                // portal's master position and face, is sent to the server.
                applyLocalTeleport(player, r);
                PacketDistributor.sendToServer(new PortalNetwork.PlayerTeleport(
                        p.masterPos(), p.faceOn().get3DDataValue(),
                        r.pos().x, r.pos().y, r.pos().z,
                        r.yRot(), r.xRot(),
                        r.velocity().x, r.velocity().y, r.velocity().z));
                // Returning ends the loop, so the player cannot pass a second portal from the new
                // position in the same tick.
                return; // one teleport per tick
            }
        }
    }

    private static void applyLocalTeleport(LocalPlayer player, PortalTeleporter.Result r) {
        // setOldPosAndRot runs after the new position and rotation, so the next frame does not
        // interpolate across the jump; head, body and bob old values are matched for the same
        // reason.
        player.setPos(r.pos().x, r.pos().y, r.pos().z);
        player.setYRot(r.yRot());
        player.setXRot(r.xRot());
        player.setYHeadRot(r.yRot());
        player.yBodyRot = r.yRot();
        player.setOldPosAndRot();
        player.yHeadRotO = r.yRot();
        player.yBodyRotO = r.yRot();
        player.yBob = player.yBobO = r.yRot();
        player.xBob = player.xBobO = r.xRot();
        player.setDeltaMovement(r.velocity());
        // Clearing fall distance keeps a drop made before entering from counting as a fall after
        // exiting.
        player.resetFallDistance();
    }

    // --- zoom ---

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // The partial tick lets the zoom ease smoothly between ticks.
        float mult = zoomMultiplier((float) event.getPartialTick());
        // The FOV is only ever narrowed, and only the level's (the hand's pass does not use the
        // configured FOV). At a multiplier of 1 the event is left untouched.
        if (mult < 1f && event.usedConfiguredFov()) {
            event.setFOV(event.getFOV() * mult);
        }
    }

    @SubscribeEvent
    public static void onTurn(CalculatePlayerTurnEvent event) {
        // Sensitivity uses the same multiplier, so at full zoom turning runs at 0.1 of normal
        // speed.
        float mult = zoomMultiplier(Minecraft.getInstance().getTimer()
                .getGameTimeDeltaPartialTick(true));
        if (mult < 1f) {
            event.setMouseSensitivity(event.getMouseSensitivity() * mult);
        }
    }

    /**
     * Maps zoomCounter plus partial tick to a factor from 1 (no zoom) down to 0.1 (full zoom) on a
     * sine ease. Counter -1 gives 1; counter 2 zooming in at pt 0.5 gives c 2.5, prog 0.5, so 0.1
     * + 0.9 × (1 − 0.707) ≈ 0.364; counter 5 while zoomed gives 0.1.
     */
    public static float zoomMultiplier(float pt) {
        if (ClientState.zoomCounter < 0) return 1f;
        float c = ClientState.zoomCounter + (ClientState.zoom ? pt : -pt);
        if (ClientState.zoom && ClientState.zoomCounter >= 5) {
            c = 5f;
        }
        float prog = Mth.clamp(c / 5f, 0f, 1f);
        return 0.1f + 0.9f * (1f - Mth.sin(prog * (float) Math.PI / 2f));
    }

    // --- HUD indicator ---

    public static void renderIndicator(GuiGraphics g, DeltaTracker delta) {
        // Drawn only with a player, no screen, a positive indicator size and the GUI visible; the
        // size config is a percentage of the smaller screen side.
        Minecraft mc = Minecraft.getInstance();
        int cfg = RalroNiaConfig.RALRONIA_INDICATOR_SIZE.get();
        if (mc.player == null || mc.screen != null || cfg <= 0 || mc.options.hideGui) {
            return;
        }
        ItemStack gun = RalroNiaItem.getHeldGun(mc.player);
        GunData data = gun.get(ModRegistry.GUN_DATA.get());
        // Nothing is drawn without gun data or while the player is grabbing.
        if (data == null || ClientState.GRABS.containsKey(mc.player.getId())) {
            return;
        }
        // The first lookup for a gun sends a sync request, and colourA stays -1 until the server
        // answers.
        ClientState.Indicator ind = ClientState.indicator(data.uuid(), data.channelName());
        if (ind.colourA == -1) {
            return; // no data yet
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Integer maths: at 400×300 with size 20 the icon is 60 pixels and 5*20/100 is 1, so x is
        // (400+1-60)/2 = 170.5 and y is (300+1-60)/2 = 120.5.
        int size = Math.min(w, h) * cfg / 100;
        float x = (w + 5 * cfg / 100 - size) / 2f;
        float y = (h + 5 * cfg / 100 - size) / 2f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.pose().pushPose();
        // The left half is raised half a pixel when portal A is full.
        g.pose().translate(x, y - (ind.portalA ? 0.5f : 0f), 0f);
        setColor(ind.colourA);
        g.blit(ind.portalA ? L_FULL : L_EMPTY,
                0, 0, size, size, 0f, 0f, 256, 256, 256, 256);
        g.pose().popPose();

        g.pose().pushPose();
        g.pose().translate(x, y, 0f);
        setColor(ind.colourB);
        g.blit(ind.portalB ? R_FULL : R_EMPTY,
                0, 0, size, size, 0f, 0f, 256, 256, 256, 256);
        g.pose().popPose();

        // Shader colour goes back to white so later GUI draws are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /**
     * Takes red, green and blue from the low 24 bits and ignores the top byte: 0xFF8000 gives 1,
     * about 0.502 and 0, always with alpha 1.
     */
    private static void setColor(int c) {
        RenderSystem.setShaderColor(((c >> 16) & 255) / 255f,
                ((c >> 8) & 255) / 255f, (c & 255) / 255f, 1f);
    }

    // --- world rendering entry points ---

    @SubscribeEvent
    public static void onFrameStart(RenderFrameEvent.Pre event) {
        // Forwards the frame's partial tick to PortalViewRenderer at the start of each frame.
        PortalViewRenderer.onFrameStart(event.getPartialTick());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        PortalRenderer.onRenderLevelStage(event);
    }

    /**
     * Clears indicators, grabs, zoom, hand state and the portal cache through ClientState.reset,
     * plus the ambience set and portal view renderer, so nothing carries into the next world.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientState.reset();
        AMBIENCE.clear();
        PortalViewRenderer.clear();
    }
}
