// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static double viewScale = 1.0;
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet(), lastTickCount;
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public float yRotO, xRotO, fallDistance, walkDist, walkDistO;
    public double xo, yo, zo;
    public int tickCount;
    public boolean noPhysics, hurtMarked, hasImpulse, blocksBuilding, horizontalCollision, verticalCollision;
    private boolean onGround, wasTouchingWater;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        // Only the no-gravity flag is defined; the game's Entity also defines shared flags, air
        // supply, custom name, pose and more.
        b.define(DATA_NO_GRAVITY, false);
        defineSynchedData(b);
        this.entityData = b.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    /**
     * No custom name is checked; the game returns a set custom name before the type's name.
     */
    public Component getName() { return Component.translatable(type.getDescriptionId()); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public boolean isLocalPlayer() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean canChangeDimensions(Level from, Level to) { return true; }
    public boolean displayFireAnimation() { return false; }
    public static double getViewScale() { return viewScale; }
    public boolean shouldRenderAtSqrDistance(double distance) { double d = getBoundingBox().getSize(); d = (Double.isNaN(d) ? 1 : d) * 64 * viewScale; return distance < d * d; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); bb = makeBoundingBox(); }
    protected AABB makeBoundingBox() { double w = getBbWidth() / 2.0, x = getX(), z = getZ(); return new AABB(x - w, getY(), z - w, x + w, getY() + getBbHeight(), z + w); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float pt) { return new Vec3(xo + (getX() - xo) * pt, yo + (getY() - yo) * pt + getEyeHeight(), zo + (getZ() - zo) * pt); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { if (Float.isFinite(r)) yRot = r; }
    /**
     * Unlike the game, which stores any finite pitch and clamps in callers such as turn, this
     * clamps after % 360: 100 gives 90, -450 gives -90.
     */
    public void setXRot(float r) { if (Float.isFinite(r)) xRot = Math.max(-90f, Math.min(90f, r % 360f)); }
    /**
     * Unlike the game's turn, xRotO and yRotO stay put, so a partial-tick view still interpolates
     * from the old rotation to the new one.
     */
    public void turn(double yRot, double xRot) { setXRot(getXRot() + (float) xRot * 0.15F); setYRot(getYRot() + (float) yRot * 0.15F); }
    protected void setRot(float y, float x) { setYRot(y % 360f); setXRot(x % 360f); }
    public void setYHeadRot(float r) { }
    public float getYHeadRot() { return 0f; }
    public float getViewYRot(float pt) { return pt == 1f ? yRot : yRotO + (yRot - yRotO) * pt; }
    public float getViewXRot(float pt) { return pt == 1f ? xRot : xRotO + (xRot - xRotO) * pt; }
    public Vec3 getViewVector(float pt) { return Vec3.directionFromRotation(getViewXRot(pt), getViewYRot(pt)); }
    public void setOldPosAndRot() { xo = getX(); yo = getY(); zo = getZ(); yRotO = yRot; xRotO = xRot; }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) { moveTo(x, Math.max(-2.0E7, Math.min(2.0E7, y)), z, yRot % 360f, xRot % 360f); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) { setPos(x, y, z); setRot(yRot, xRot); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean b) { entityData.set(DATA_NO_GRAVITY, b); }
    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() { deltaMovement = deltaMovement.add(0, -getGravity(), 0); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public void resetFallDistance() { fallDistance = 0f; }
    public boolean isInWater() { return wasTouchingWater; }

    /** Per-axis (Y, X, Z) sweep against the blocks' collision shapes. */
    public void move(MoverType type, Vec3 d) {
        Vec3 done = noPhysics ? d : collide(d);
        setPos(getX() + done.x, getY() + done.y, getZ() + done.z);
        if (noPhysics) return;
        boolean xHit = done.x != d.x, zHit = done.z != d.z;
        horizontalCollision = xHit || zHit;
        verticalCollision = done.y != d.y;
        onGround = verticalCollision && d.y < 0;
        if (onGround) { if (fallDistance > 0) causeFallDamage(fallDistance); resetFallDistance(); }
        else if (done.y < 0) fallDistance -= (float) done.y;
        setDeltaMovement(xHit ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, zHit ? 0 : deltaMovement.z);
        walkDist += (float) Math.sqrt(done.horizontalDistanceSqr()) * 0.6f;
    }

    private Vec3 collide(Vec3 d) {
        AABB box = getBoundingBox(), r = box.expandTowards(d).inflate(1.0E-7);
        List<AABB> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(r.minX); x < Math.ceil(r.maxX); x++)
            for (int y = (int) Math.floor(r.minY) - 1; y < Math.ceil(r.maxY); y++)
                for (int z = (int) Math.floor(r.minZ); z < Math.ceil(r.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB a : level.getBlockState(p).getCollisionShape(level, p).toAabbs()) shapes.add(a.move(x, y, z));
                }
        // Order is always Y, X, Z; the game moves along Z before X when the Z movement is larger.
        double dy = sweep(shapes, box, 1, d.y), dx = sweep(shapes, box = box.move(0, dy, 0), 0, d.x), dz = sweep(shapes, box.move(dx, 0, 0), 2, d.z);
        return new Vec3(dx, dy, dz);
    }

    private static double sweep(List<AABB> shapes, AABB b, int axis, double d) {
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        for (AABB s : shapes) {
            double[] sl = {s.minX, s.minY, s.minZ}, sh = {s.maxX, s.maxY, s.maxZ};
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) if (a != axis && (sh[a] <= lo[a] + 1.0E-7 || sl[a] >= hi[a] - 1.0E-7)) overlaps = false;
            if (!overlaps) continue;
            if (d > 0 && sl[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, sl[axis] - hi[axis]);
            else if (d < 0 && sh[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, sh[axis] - lo[axis]);
        }
        return d;
    }

    protected void causeFallDamage(float distance) { }

    public void tick() { baseTick(); }

    /** Level loops do setOldPosAndRot(); tickCount++ before tick(); if one didn't (tickCount unchanged), done here. */
    public void baseTick() {
        if (tickCount == lastTickCount) { setOldPosAndRot(); tickCount++; }
        lastTickCount = tickCount;
        walkDistO = walkDist;
        Vec3 c = bb.getCenter();
        // Any fluid in the block at the box centre counts, lava too; the game counts only water
        // touching the box and also pushes the entity along its flow.
        if (wasTouchingWater = !level.getFluidState(BlockPos.containing(c.x, c.y, c.z)).isEmpty()) resetFallDistance();
    }

    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    /**
     * Refuses while already riding; the game's startRiding first leaves the old vehicle, and it
     * also refuses mounting an entity that rides this one.
     */
    public boolean startRiding(Entity e) { if (e == this || vehicle != null) return false; vehicle = e; return e.passengers.add(this); }
    public void stopRiding() { if (vehicle != null) vehicle.passengers.remove(this); vehicle = null; }

    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) { stopRiding(); for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Flat double keys and a string UUID; the game writes Pos, Motion and Rotation lists and
        // the UUID as an int array.
        double[] v = {getX(), getY(), getZ(), deltaMovement.x, deltaMovement.y, deltaMovement.z, yRot, xRot, fallDistance};
        for (int i = 0; i < v.length; i++) tag.putDouble(KEYS[i], v[i]);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", isNoGravity());
        tag.putString("UUID", uuid.toString());
        addAdditionalSaveData(tag);
        return tag;
    }
    private static final String[] KEYS = {"X", "Y", "Z", "MotionX", "MotionY", "MotionZ", "Yaw", "Pitch", "FallDistance"};

    public void load(CompoundTag tag) {
        double[] v = new double[KEYS.length];
        for (int i = 0; i < v.length; i++) v[i] = tag.getDouble(KEYS[i]);
        setDeltaMovement(v[3], v[4], v[5]);
        moveTo(v[0], v[1], v[2], (float) v[6], (float) v[7]);
        fallDistance = (float) v[8];
        onGround = tag.getBoolean("OnGround");
        setNoGravity(tag.getBoolean("NoGravity"));
        if (tag.contains("UUID")) uuid = UUID.fromString(tag.getString("UUID"));
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
        public boolean shouldDestroy() { return this == KILLED || this == DISCARDED; }
    }
}
