/*
 * Entity for a fired portal shot. The server constructor aims it from the shooter's eyes along
 * their view at about 5 blocks per tick, and syncs colour, shooter id, initial velocity and firing
 * hand to clients. Each tick it may keep its chunks loaded, then ray-traces the step ahead against
 * block colliders, passing through a bounded number of glass blocks when allowed. On a real block
 * hit the server asks PortalHelper to spawn a portal there, after which the projectile removes
 * itself; otherwise it moves to the step's end. Range and lifetime both come from
 * MAX_SHOOT_DISTANCE, and removal releases any chunk tickets held for it.
 */
package com.ralronia.entity;

import com.ralronia.config.RalroNiaConfig;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.portal.PortalHelper;
import com.ralronia.portal.PortalInfo;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.joml.Vector3f;

/**
 * The projectile fired by the Portal Gun. Flies forward until it strikes a solid block, then
 * attempts to spawn a portal on that face.
 */
public class PortalProjectile extends Entity {
    private static final EntityDataAccessor<Integer> COLOUR =
            SynchedEntityData.defineId(PortalProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOOTER =
            SynchedEntityData.defineId(PortalProjectile.class, EntityDataSerializers.INT);
    /**
     * Clients copy this into their delta movement on the projectile's first tick.
     */
    private static final EntityDataAccessor<Vector3f> VELOCITY =
            SynchedEntityData.defineId(PortalProjectile.class, EntityDataSerializers.VECTOR3);
    // True when this projectile was fired from the shooter's left hand.
    private static final EntityDataAccessor<Boolean> LEFT_HAND =
            SynchedEntityData.defineId(PortalProjectile.class, EntityDataSerializers.BOOLEAN);

    /** Age in ticks; used to despawn after a while. */
    public int age = 0;
    /**
     * Defaults of 1 by 2, overwritten by the spawn constructor and by loaded save data.
     */
    public int portalWidth = 1;
    public int portalHeight = 2;
    @Nullable
    public PortalInfo portalInfo;
    @Nullable
    private LivingEntity shooter;
    /**
     * Vec3.ZERO doubles as an "unset" marker, and tick compares it by reference.
     */
    private Vec3 spawnPos = Vec3.ZERO;

    public PortalProjectile(EntityType<? extends PortalProjectile> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Server-side spawn helper. */
    public PortalProjectile(Level level, LivingEntity shooter, int width, int height, PortalInfo info, int distance) {
        this(ModRegistry.PORTAL_PROJECTILE.get(), level);
        this.shooter = shooter;
        this.entityData.set(SHOOTER, shooter.getId());
        // Main hand maps to the main arm and off hand to the other arm. For example, off hand with
        // a right main arm gives true.
        this.entityData.set(LEFT_HAND, RalroNiaItem.getHeldHand(shooter) == InteractionHand.OFF_HAND
                ? shooter.getMainArm() == HumanoidArm.RIGHT
                : shooter.getMainArm() == HumanoidArm.LEFT);
        this.portalWidth = width;
        this.portalHeight = height;
        this.portalInfo = info;
        this.entityData.set(COLOUR, info.colour);
        Vec3 eyes = shooter.getEyePosition(1.0F);
        Vec3 look = shooter.getViewVector(1.0F).normalize();
        // Pitch is set to 0, but yaw keeps the shooter's; onHitBlock later derives the portal's up
        // direction from this yaw.
        this.moveTo(eyes.x, eyes.y, eyes.z, shooter.getYRot(), 0.0F);
        // Speed falls between 4.98 and 5.0 blocks per tick.
        double speed = 4.98 + Math.random() * 0.02;
        Vec3 vel = look.scale(speed);
        this.setDeltaMovement(vel);
        this.entityData.set(VELOCITY, new Vector3f((float) vel.x, (float) vel.y, (float) vel.z));
        this.spawnPos = eyes;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOUR, 0xFFFFFF);
        // -1 means no shooter; getShooter only looks up ids of 0 or more.
        builder.define(SHOOTER, -1);
        builder.define(VELOCITY, new Vector3f());
        builder.define(LEFT_HAND, false);
    }

    public int getColour() {
        return this.entityData.get(COLOUR);
    }

    /** Which hand this projectile was fired from. */
    public boolean isFromLeftHand() {
        return this.entityData.get(LEFT_HAND);
    }

    @Nullable
    public LivingEntity getShooter() {
        // Resolves the shooter lazily from the synced id and caches it. This is the path on
        // clients and after loading, where the field starts null. It returns null if the entity is
        // absent or not living.
        if (this.shooter == null && this.entityData.get(SHOOTER) >= 0) {
            Entity e = this.level().getEntity(this.entityData.get(SHOOTER));
            if (e instanceof LivingEntity le) this.shooter = le;
        }
        return this.shooter;
    }

    // === Rendering support ===

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Box size times 20 (1 if NaN), then times 64 and the view scale. The result is squared
        // because the incoming distance is squared.
        double range = this.getBoundingBox().getSize() * 20.0D;
        if (Double.isNaN(range)) range = 1.0D;
        range *= 64.0D * getViewScale();
        return distance < range * range;
    }

    @Override
    public boolean displayFireAnimation() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    // === Tick ===

    @Override
    public void tick() {
        super.tick();
        int maxDist = RalroNiaConfig.MAX_SHOOT_DISTANCE.get();

        if (this.age == 0) {
            if (this.level().isClientSide) {
                Vector3f v = this.entityData.get(VELOCITY);
                this.setDeltaMovement(v.x, v.y, v.z);
            }
            // Projectiles made through the type constructor, such as on clients or after loading,
            // take their first ticked position as the spawn point.
            if (this.spawnPos == Vec3.ZERO) {
                this.spawnPos = this.position();
            }
        }
        // With the default 10,000, the projectile is discarded once age passes 2,010 ticks or it
        // is more than 10,005 blocks from spawn. At about 5 blocks per tick, 2,000 ticks covers
        // the range, plus a 10-tick margin.
        if (this.age > maxDist / 5.0 + 10 || this.position().distanceTo(this.spawnPos) > maxDist + 5) {
            this.discard();
            return;
        }

        if (this.level() instanceof ServerLevel sl && RalroNiaConfig.CAN_PORTAL_PROJECTILES_CHUNKLOAD.get()) {
            ProjectileChunkLoader.update(sl, this);
        }

        Vec3 motion = this.getDeltaMovement();
        Vec3 start = this.position();
        Vec3 end = start.add(motion);
        boolean throughLiquid = RalroNiaConfig.CAN_FIRE_THROUGH_LIQUID.get();

        // trace the path through glass until it hits something solid (or runs out). Bounded so a
        // chain of glass can't outlive the tick.
        for (int pass = 0; pass < 8; pass++) {
            BlockHitResult hit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    throughLiquid ? ClipContext.Fluid.NONE : ClipContext.Fluid.ANY, this));
            // No block hit in this step: fall through and move to the end point.
            if (hit.getType() != HitResult.Type.BLOCK) break;
            BlockPos pos = hit.getBlockPos();
            BlockState state = this.level().getBlockState(pos);
            // With glass passing disabled, glass counts as an ordinary hit like any other block.
            if (!RalroNiaConfig.CAN_FIRE_THROUGH_GLASS.get() || !isGlass(state)) {
                this.onHitBlock(hit);
                this.discard();
                return;
            }
            // glass: carry on from where the path leaves the glass block (or from the end, inside it)
            start = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1)
                    .clip(end, start).orElse(end);
        }
        this.setPos(end.x, end.y, end.z);

        if (this.isInWater()) {
            for (int i = 0; i < 4; ++i) {
                this.level().addParticle(ParticleTypes.BUBBLE,
                        this.getX() - motion.x * 0.25,
                        this.getY() - motion.y * 0.25,
                        this.getZ() - motion.z * 0.25,
                        motion.x, motion.y, motion.z);
            }
        }

        ++this.age;
    }

    /** Blocks the shot may pass through when firing through glass is enabled. */
    public static boolean isGlass(BlockState state) {
        // The impermeable tag is also accepted alongside the glass block and pane tags.
        return state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)
                || state.is(BlockTags.IMPERMEABLE);
    }

    private void onHitBlock(BlockHitResult hit) {
        // Portals spawn only on the server, and only when portalInfo was set by the spawn
        // constructor or loaded from save.
        if (!(this.level() instanceof ServerLevel sl) || this.portalInfo == null) return;
        Direction upDir = Direction.fromYRot(this.getYRot());
        boolean ok = PortalHelper.spawnPortal(sl, hit.getBlockPos(), hit.getDirection(), upDir,
                this.portalInfo, this.portalWidth, this.portalHeight,
                RalroNiaConfig.CAN_PORTALS_RESIZE_WHEN_CREATED.get());
        LivingEntity s = this.getShooter();
        if (ok) {
            if (s != null) {
                ItemStack gun = RalroNiaItem.getHeldGun(s);
                // remember which portal type was fired last
                GunData data = gun.get(ModRegistry.GUN_DATA.get());
                // The component is replaced with a new value rather than mutated in place.
                if (data != null) gun.set(ModRegistry.GUN_DATA.get(), data.withLastFired(this.portalInfo.isTypeA));
                sl.playSound(null, s.getX(), s.getY(), s.getZ(),
                        this.portalInfo.isTypeA ? ModSounds.PORTAL_OPEN_BLUE.get() : ModSounds.PORTAL_OPEN_RED.get(),
                        s.getSoundSource(), 0.2F, 1.0F + (s.getRandom().nextFloat() - s.getRandom().nextFloat()) * 0.1F);
            }
        } else {
            if (s != null) {
                sl.playSound(null, s.getX(), s.getY(), s.getZ(), ModSounds.PG_INVALID_SURFACE.get(),
                        s.getSoundSource(), 0.2F, 1.0F + (s.getRandom().nextFloat() - s.getRandom().nextFloat()) * 0.1F);
            }
            Vec3 l = hit.getLocation();
            sl.playSound(null, l.x, l.y, l.z, ModSounds.PORTAL_INVALID_SURFACE.get(), SoundSource.BLOCKS,
                    0.4F, 1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.1F);
        }
    }

    // === NBT for save persistence ===

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Keys missing from the tag read as 0.
        this.entityData.set(COLOUR, tag.getInt("colour"));
        this.portalWidth = tag.getInt("portalWidth");
        this.portalHeight = tag.getInt("portalHeight");
        if (tag.contains("portalInfo")) {
            this.portalInfo = new PortalInfo().load(tag.getCompound("portalInfo"));
        }
        // Large enough to exceed any configured lifetime limit (at most 20,010), so a projectile
        // loaded from save is discarded on its next tick.
        this.age = Integer.MAX_VALUE / 2;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("colour", getColour());
        tag.putInt("portalWidth", this.portalWidth);
        tag.putInt("portalHeight", this.portalHeight);
        if (this.portalInfo != null) {
            tag.put("portalInfo", this.portalInfo.save(new CompoundTag()));
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        if (this.level() instanceof ServerLevel sl) {
            // Runs for every removal reason, including discard on hit or timeout, so the
            // projectile's forced chunks are released.
            ProjectileChunkLoader.release(sl, this);
        }
        super.remove(reason);
    }
}
