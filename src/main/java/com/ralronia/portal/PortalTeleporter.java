package com.ralronia.portal;

import com.ralronia.entity.PortalProjectile;
import com.ralronia.network.PortalNetwork;
import com.ralronia.registry.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;

/**
 * Moves entities through portals on the server.
 *
 * <p>An entity crosses when it is inside the source portal's rectangle and its velocity carries it
 * through (or it is touching) the source plane; its position, velocity and look direction are then
 * rotated into the destination portal's frame.</p>
 */
public final class PortalTeleporter {

    /** Where to put an entity, and how it is travelling, in the destination portal's frame. */
    public record Result(Vec3 pos, Vec3 velocity, float yRot, float xRot) {}

    // After a teleport the entity can still overlap the plane, which must not send it straight back.
    private static final Map<Entity, Long> COOLDOWN = new WeakHashMap<>();

    private PortalTeleporter() {}

    /**
     * Move everything entering {@code from} into {@code to}'s plane. Server-side.
     */
    public static void tickPortal(ServerLevel level, PortalPlacement portal) {
        if (!portal.hasPair()) {
            return;
        }
        PortalGeometry from = portal.geometry;
        PortalGeometry to = portal.pairGeometry;
        // Looks up to 4 blocks around the portal for candidates.
        AABB scan = from.scanRange(4.0);

        for (Entity entity : level.getEntities((Entity) null, scan, PortalTeleporter::canServerTeleport)) {
            Long until = COOLDOWN.get(entity);
            // The cooldown is keyed by entity alone and applies across all portals and levels.
            if (until != null && level.getGameTime() < until) {
                continue;
            }

            Result r = check(entity, entity.getDeltaMovement(), from, to, !entity.isNoGravity());
            if (r != null) {
                applyServer(level, entity, r);
                // Two ticks is enough for the entity to leave the destination plane before it is
                // checked again.
                COOLDOWN.put(entity, level.getGameTime() + 2L);
            }
        }
    }

    private static boolean canServerTeleport(Entity e) {
        // Players, projectiles, riders, vehicles, spectators and grabbed entities are never moved
        // here.
        return !(e instanceof Player)
                && !(e instanceof PortalProjectile)
                && e.isAlive()
                && !e.isPassenger()
                && !e.isVehicle()
                && !e.isSpectator()
                && !GrabHelper.isGrabbed(e);
    }

    private static void applyServer(ServerLevel level, Entity e, Result r) {
        e.teleportTo(r.pos.x, r.pos.y, r.pos.z);
        e.setYRot(r.yRot);
        e.setXRot(r.xRot);
        e.setYHeadRot(r.yRot);
        if (e instanceof LivingEntity le) {
            le.yBodyRot = r.yRot;
        }
        e.setDeltaMovement(r.velocity);
        // Clears the fall distance built up before entry so it does not cause damage after the
        // exit.
        e.resetFallDistance();
        // These flags make the server send the new velocity to clients.
        e.hurtMarked = true;
        e.hasImpulse = true;

        // Send the new position and motion to clients.
        PortalNetwork.sendEntitySnap(e, r);
    }

    /**
     * Where, and how, the entity would be after passing through the {@code from} plane at the
     * {@code to} plane, given the velocity {@code vel} — or {@code null} if it is not crossing.
     */
    @Nullable
    public static Result check(Entity e, Vec3 vel, PortalGeometry from, PortalGeometry to, boolean hasGravity) {
        AABB box = e.getBoundingBox();
        Vec3 center = box.getCenter();

        // The box centre must be within the portal rectangle and in front of the plane.
        if (!from.isWithinRect(center, 0.0, 0.0) || from.distanceToPlane(center) < 0.0) {
            return null;
        }

        double plane = from.planeCoord();
        Direction f = from.faceOn();
        // Distance from the box's leading face to the plane: positive in front, negative past it.
        // Example: an east face at x=10 and a box with minX=10.3 give 0.3.
        double gap = switch (f) {
            case EAST -> box.minX - plane;
            case WEST -> plane - box.maxX;
            case SOUTH -> box.minZ - plane;
            case NORTH -> plane - box.maxZ;
            case UP -> box.minY - plane;
            case DOWN -> plane - box.maxY;
        };
        // Too far past the plane to count as an approach.
        if (gap < -1.0) {
            return null;
        }

        // Speed towards the plane. Example: velocity (-0.5, 0, 0) against an east normal gives
        // 0.5.
        double approach = -vel.dot(from.normal());
        // Account for one tick of gravity on floor and ceiling portals.
        if (hasGravity && f == Direction.UP) {
            // 0.08 is one tick of vanilla gravity; it pulls towards a floor portal and away from a
            // ceiling one.
            approach += 0.08;
        } else if (hasGravity && f == Direction.DOWN) {
            approach -= 0.08;
        }

        // Either the approach carries the box through the plane this tick (crossing), or the box
        // is at the plane and not moving away from it (touching).
        boolean crossing = approach > 0.0 && gap - approach <= 0.0;
        // Example of crossing: a gap of 0.3 with an approach of 0.5 closes this tick, because 0.3
        // - 0.5 <= 0.
        boolean touching = gap <= 0.03 && approach > -0.02;
        if (!crossing && !touching) {
            return null;
        }

        return transform(e, box, vel, from, to);
    }

    /** Map {@code box} and its velocity onto {@code to}'s face. */
    public static Result transform(Entity e, AABB box, Vec3 vel, PortalGeometry from, PortalGeometry to) {
        Matrix3d rot = from.rotationTo(to);
        Vec3 center = box.getCenter();
        // The offset from the source centre, rotated into the destination frame.
        Vec3 mapped = PortalGeometry.apply(rot, center.subtract(from.planeCenter()));

        // Entering near an edge: clamp each axis so the whole body stays inside the frame.
        double hx = halfExtent(box, to.right());
        double hy = halfExtent(box, to.up());
        double hn = halfExtent(box, to.normal());
        // Example: width 1 and a 0.6-wide box give a limit of 0.2, so lx stays within ±0.2.
        double lx = clampSym(mapped.dot(to.right()), to.width() / 2.0 - hx);
        double ly = clampSym(mapped.dot(to.up()), to.height() / 2.0 - hy);

        // Place the box just in front of the destination plane.
        Vec3 newCenter = to.planeCenter()
                .add(to.right().scale(lx))
                .add(to.up().scale(ly))
                .add(to.normal().scale(hn + 0.02));
        // The box centre sits half a box above the feet, which is what the position is stored as.
        Vec3 newPos = newCenter.subtract(0.0, box.getYsize() / 2.0, 0.0);

        Vec3 newVel = PortalGeometry.apply(rot, vel);

        if (to.faceOn() == Direction.UP) {
            // Floor exits get a minimum upward speed, and a small push along the portal's up axis
            // when there is almost no horizontal motion.
            if (newVel.y < 0.3) {
                newVel = new Vec3(newVel.x, 0.3, newVel.z);
            }
            if (newVel.horizontalDistanceSqr() < 0.01) {
                Vec3 nudge = to.up().scale(0.12);
                newVel = newVel.add(nudge.x, 0.0, nudge.z);
            }
        } else if (to.faceOn().getAxis().isHorizontal()) {
            // Wall exits get a minimum outward speed.
            double out = newVel.dot(to.normal());
            if (out < 0.05) {
                // Example: an outward speed of 0.01 gains 0.04 along the normal, reaching exactly
                // 0.05.
                newVel = newVel.add(to.normal().scale(0.05 - out));
            }
        }

        Vec3 look = Vec3.directionFromRotation(e.getXRot(), e.getYRot());
        Vec3 newLook = PortalGeometry.apply(rot, look);
        float yRot;
        float xRot;
        if (Math.abs(newLook.y) > 0.999) {
            // Looking straight up or down leaves no yaw in the look vector, so derive it from the
            // rotated up vector instead.
            Vec3 upVec = Vec3.directionFromRotation(e.getXRot() - 90.0F, e.getYRot());
            Vec3 newUp = PortalGeometry.apply(rot, upVec);
            Vec3 fwd = newLook.y > 0.0 ? newUp.scale(-1.0) : newUp;
            // Yaw 0 faces +Z, so yaw is atan2(-x, z).
            yRot = (float) (Mth.atan2(-fwd.x, fwd.z) * Mth.RAD_TO_DEG);
            xRot = newLook.y > 0.0 ? -90.0F : 90.0F;
        } else {
            yRot = (float) (Mth.atan2(-newLook.x, newLook.z) * Mth.RAD_TO_DEG);
            // Positive pitch looks down, hence the negated y.
            xRot = (float) (Math.asin(Mth.clamp(-newLook.y, -1.0, 1.0)) * Mth.RAD_TO_DEG);
        }

        return new Result(newPos, newVel, yRot, xRot);
    }

    /** Half extent of an axis-aligned box along a unit axis. */
    private static double halfExtent(AABB box, Vec3 axis) {
        // Example: a 0.6 × 1.8 × 0.6 box along (0, 1, 0) gives 0.9.
        return (Math.abs(axis.x) * box.getXsize()
                + Math.abs(axis.y) * box.getYsize()
                + Math.abs(axis.z) * box.getZsize()) / 2.0;
    }

    private static double clampSym(double v, double limit) {
        // A box wider than the frame gets a limit at or below zero and is centred.
        return limit <= 0.0 ? 0.0 : Mth.clamp(v, -limit, limit);
    }

    /** Plays the portal entry sound at the entity. */
    public static void playEnterSound(Entity e) {
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                ModSounds.PORTAL_ENTER.get(), e.getSoundSource(), 0.25F,
                1.0F + (e.getRandom().nextFloat() - e.getRandom().nextFloat()) * 0.1F);
    }
}
