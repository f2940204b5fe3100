/*
 * Handles grabbing on the server. tryGrab ray-casts up to 5 blocks from the player's eye. It picks
 * a light enough entity or a movable block, which it turns into a GrabbedBlockEntity, then records
 * a Grab in the static map keyed by the grabber's UUID and reports it with PortalNetwork.sendGrab.
 * Each tick, tickServer drops grabs that are no longer valid and pulls the others towards
 * holdTarget. release, a steal by another player, or a failed check each remove the entry and send
 * the false notification. clear empties the map without notifying anyone.
 */
package com.ralronia.portal;

import com.ralronia.config.RalroNiaConfig;
import com.ralronia.entity.GrabbedBlockEntity;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.network.PortalNetwork;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Server-authoritative object grabbing.
 * <ul>
 *   <li>a player may hold one object at a time; grabbing an object someone else holds steals it</li>
 *   <li>trying to grab while already holding something releases it</li>
 *   <li>the object is held at a distance in front of the player and is pulled towards that point each tick</li>
 * </ul>
 */
public final class GrabHelper {

    /**
     * grabber and grabbed never change; tickServer increments time once for each tick the grab
     * stays valid.
     */
    public static final class Grab {
        public final Player grabber;
        public final Entity grabbed;
        /** Hold distance from the eye, in blocks. */
        public float distance;
        /** Ticks held. */
        public int time;

        Grab(Player grabber, Entity grabbed, float distance) {
            this.grabber = grabber;
            this.grabbed = grabbed;
            this.distance = distance;
        }
    }

    /** Server-side grabs, keyed by grabber UUID. */
    private static final Map<UUID, Grab> SERVER = new HashMap<>();

    private GrabHelper() {}

    /**
     * Linear scan over every grab, comparing by identity.
     */
    public static boolean isGrabbed(Entity e) {
        for (Grab g : SERVER.values()) {
            if (g.grabbed == e) return true;
        }
        return false;
    }

    public static boolean isGrabbing(Player p) {
        return SERVER.containsKey(p.getUUID());
    }

    // ------------------------------------------------------------------
    // Player action
    // ------------------------------------------------------------------

    /** Server: handle a player pressing the grab key. Picks the entity/block under the crosshair. */
    public static void tryGrab(ServerPlayer player) {
        // Already holding something → release.
        if (SERVER.containsKey(player.getUUID())) {
            // A second press while holding something only releases it, so the grab key works as a
            // toggle.
            release(player);
            return;
        }

        ItemStack gun = RalroNiaItem.getHeldGun(player);
        if (gun.isEmpty()) return;
        GunData data = gun.get(ModRegistry.GUN_DATA.get());
        if (data == null) {
            // A gun without data gets random data before its strength is read.
            data = RalroNiaItem.assignRandomData(gun, player);
        }
        // Strength is kept within 1..4, so a stored 7 acts as 4 and 0 acts as 1.
        int strength = Mth.clamp(data.grabStrength(), 1, 4);

        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(5.0));

        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Squared distance to the block hit, so entities behind that block are ignored. With no
        // block hit the limit is 25, which is 5 blocks squared.
        double maxDist = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation().distanceToSqr(eye) : 5.0 * 5.0;

        // The filter leaves out players, and canEntityBeGrabbed rejects them as well.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(5.0)).inflate(1.0),
                e -> !e.isSpectator() && e.isPickable() && !(e instanceof Player), maxDist);

        Entity grabTarget = null;
        // The else branch needs entityHit == null, so an entity that is too heavy blocks any
        // fallback to the block behind it.
        if (entityHit != null && canEntityBeGrabbed(strength, entityHit.getEntity())) {
            grabTarget = entityHit.getEntity();
        } else if (entityHit == null && blockHit.getType() == HitResult.Type.BLOCK && strength > 1) {
            // Block grab - requires grab strength >= 2 and a movable block.
            BlockPos pos = blockHit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            // Unbreakable blocks (negative destroy speed), protected positions and the portal
            // block are refused. Blocks with a block entity need strength 3 or more. The shape
            // must be a full collision block or one of the whitelisted types.
            if (state.getDestroySpeed(level, pos) >= 0
                    && level.mayInteract(player, pos)
                    && !(state.hasBlockEntity() && strength < 3)
                    && (state.isCollisionShapeFullBlock(level, pos) || isGrabableBlockType(state))
                    && !state.is(ModRegistry.PORTAL_BLOCK.get())) {
                // The block becomes an entity here, before the grab is recorded, and that entity
                // is what gets held.
                GrabbedBlockEntity gb = GrabbedBlockEntity.create(level, pos);
                level.addFreshEntity(gb);
                grabTarget = gb;
            }
        }

        if (grabTarget == null) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.OBJECT_USE_FAILURE.get(), player.getSoundSource(), 0.2F, 1.0F);
            return;
        }

        // Grabbing an occupied object "steals" it from the other player.
        for (Iterator<Grab> it = SERVER.values().iterator(); it.hasNext(); ) {
            Grab g = it.next();
            if (g.grabbed == grabTarget) {
                it.remove();
                PortalNetwork.sendGrab(g.grabber, g.grabbed, g.distance, false);
            }
        }

        float dist = 3.5F;
        float width = grabTarget.getBbWidth();
        // Wide objects are held further out. Width 3 gives 3.5 + 1 = 4.5, and width 5 gives 6.5,
        // which is clamped to 6.
        if (width > 2) {
            dist = Mth.clamp(dist + width - 2, 3.5F, 6.0F);
        }
        // A released block caught again while it falls is held as a newly lifted one is.
        if (grabTarget instanceof GrabbedBlockEntity gb) gb.setHeld(true);
        Grab g = new Grab(player, grabTarget, dist);
        // Replaces nothing: the early return above ensures this player had no entry.
        SERVER.put(player.getUUID(), g);
        PortalNetwork.sendGrab(player, grabTarget, dist, true);
    }

    /** Server: release whatever the player is holding. */
    public static void release(Player player) {
        // A player holding nothing gets no sound and no packet.
        Grab g = SERVER.remove(player.getUUID());
        if (g == null) return;
        if (g.grabbed instanceof GrabbedBlockEntity gb) {
            gb.setHeld(false);
        }
        // hurtMarked makes the server send the entity's current motion to clients, so the last
        // pull velocity carries on after letting go.
        g.grabbed.hurtMarked = true;
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.OBJECT_USE_STOP.get(), SoundSource.PLAYERS, 0.2F, 1.0F);
        PortalNetwork.sendGrab(player, g.grabbed, g.distance, false);
    }

    private static boolean canEntityBeGrabbed(int strength, Entity ent) {
        if (ent instanceof Player) return false;
        // The base config value is divided by 100 and multiplied by 1, 1.5, 2.25 or 3 for
        // strengths 1 to 4. A base of 150 allows 1.5 at strength 1 and 4.5 at strength 4.
        double maxWeight = RalroNiaConfig.ENTITY_GRAB_WEIGHT_BASE.get() / 100F
                * (strength == 1 ? 1 : strength == 2 ? 1.5 : strength == 3 ? 2.25 : 3);
        // Cube root of height times width squared. A 1.8 tall, 0.6 wide entity gives the cube root
        // of 0.648, about 0.865.
        double weight = Math.pow(ent.getBbHeight() * ent.getBbWidth() * ent.getBbWidth(), 1.0 / 3.0);
        return weight < maxWeight;
    }

    /** Blocks that may be grabbed even without a full collision shape. */
    private static boolean isGrabableBlockType(BlockState state) {
        return state.getRenderShape() == RenderShape.ENTITYBLOCK_ANIMATED
                || state.is(Tags.Blocks.GLASS_BLOCKS)
                || state.is(Tags.Blocks.GLASS_PANES)
                || state.is(BlockTags.IMPERMEABLE)
                || state.is(Blocks.GLOWSTONE)
                || state.is(Blocks.CAKE)
                || state.is(Blocks.TNT)
                || state.is(BlockTags.ICE)
                || state.getBlock() instanceof SlabBlock
                || state.getBlock() instanceof AnvilBlock
                || state.getBlock() instanceof StairBlock;
    }

    // ------------------------------------------------------------------
    // Server tick
    // ------------------------------------------------------------------

    /** Server: validate and move all held objects towards their target. */
    public static void tickServer() {
        for (Iterator<Map.Entry<UUID, Grab>> it = SERVER.entrySet().iterator(); it.hasNext(); ) {
            Grab g = it.next().getValue();
            Player p = g.grabber;
            // The grab ends when either party dies or is removed, when they are in different
            // levels, or when the grabber no longer holds a gun.
            boolean valid = p.isAlive() && !p.isRemoved()
                    && g.grabbed.isAlive() && !g.grabbed.isRemoved()
                    && p.level() == g.grabbed.level()
                    && !RalroNiaItem.getHeldGun(p).isEmpty();
            if (!valid) {
                it.remove();
                // Cleanup here is quieter than release: no sound is played and hurtMarked is not
                // set.
                if (g.grabbed instanceof GrabbedBlockEntity gb) gb.setHeld(false);
                PortalNetwork.sendGrab(p, g.grabbed, g.distance, false);
                continue;
            }
            g.time++;

            Vec3 target = holdTarget(p, g.grabbed, g.distance, 1.0F);
            Vec3 cur = g.grabbed.position();
            Vec3 delta = target.subtract(cur);
            // A gap of more than 5 blocks is closed by teleporting, with motion zeroed, instead of
            // by velocity.
            if (delta.length() > 5.0) {
                // Too far away - snap instead of yanking.
                g.grabbed.teleportTo(target.x, target.y, target.z);
                g.grabbed.setDeltaMovement(Vec3.ZERO);
            } else {
                // The velocity is half the remaining gap, so a gap of 2 blocks moves 1 block this
                // tick and the object eases in.
                g.grabbed.setDeltaMovement(delta.scale(0.5));
            }
            // Carrying never builds up fall distance, so a fall is counted only from the release
            // point.
            g.grabbed.resetFallDistance();
            g.grabbed.hurtMarked = true;
        }
    }

    /** Position for a held object so that its box is centred at the hold point in front of the player. */
    public static Vec3 holdTarget(Player p, Entity grabbed, float distance, float partialTick) {
        Vec3 eye = p.getEyePosition(partialTick);
        Vec3 look = p.getViewVector(partialTick);
        Vec3 c = eye.add(look.scale(distance));
        // An entity's position is its bottom, so the target is lowered by half its height. Looking
        // level with distance 3.5, a 1-block-tall object sits 3.5 ahead of the eye, with its
        // centre at eye height.
        return c.subtract(0.0, grabbed.getBbHeight() / 2.0, 0.0);
    }

    public static void clear() {
        // Clears every grab without sending release packets and without resetting held flags on
        // grabbed blocks.
        SERVER.clear();
    }
}
