// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity;

import net.minecraft.nbt.*;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, xxa, yya, zza;
    public boolean jumping, swinging;
    public int hurtTime, hurtDuration, deathTime, swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected float speed = 0.1f;
    private float health = 20f;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    public void setHealth(float h) { health = Math.max(0f, Math.min(getMaxHealth(), h)); }
    /**
     * Fixed at 20 in this stub, unlike the real class, which reads the max health attribute.
     */
    public float getMaxHealth() { return 20f; }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0f; }
    @Override public boolean isPickable() { return !isRemoved(); }
    /**
     * Always false here; the real method returns the entity's invulnerable flag.
     */
    public boolean isInvulnerable() { return false; }
    public boolean hurt(float amount) {
        if (isInvulnerable() || isDeadOrDying() || level().isClientSide) return false;
        setHealth(health - amount);
        return (hurtTime = hurtDuration = 10) > 0;
    }
    @Override public void kill() { health = 0f; super.kill(); }
    @Override protected void causeFallDamage(float distance) { if (distance > 3f) hurt((float) Math.ceil(distance - 3f)); }
    @Override protected double getDefaultGravity() { return 0.08; }

    public ItemStack getItemInHand(InteractionHand hand) { return handItems[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { handItems[hand.ordinal()] = stack == null ? ItemStack.EMPTY : stack; }
    public ItemStack getMainHandItem() { return handItems[0]; }
    public abstract HumanoidArm getMainArm();
    public void swing(InteractionHand hand) { swingTime = -1; swinging = true; swingingArm = hand; }

    @Override public void setYHeadRot(float r) { yHeadRot = r; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void baseTick() { yBodyRotO = yBodyRot; yHeadRotO = yHeadRot; super.baseTick(); }

    /** Timers (removed 20 ticks after death), then aiStep: input xxa/zza/jumping turned by yaw, gravity, friction. */
    @Override
    public void tick() {
        baseTick();
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) swinging = false;
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide) remove(RemovalReason.KILLED);
        aiStep();
    }

    public void aiStep() {
        if (jumping && onGround() && !isDeadOrDying()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        travel(isDeadOrDying() ? Vec3.ZERO : new Vec3(xxa, yya, zza));
    }

    public void travel(Vec3 in) {
        if (in.lengthSqr() > 1.0E-7) {
            in = (in.lengthSqr() > 1 ? in.normalize() : in).scale(onGround() ? speed : 0.02f);
            double s = Math.sin(Math.toRadians(getYRot())), c = Math.cos(Math.toRadians(getYRot()));
            setDeltaMovement(getDeltaMovement().add(in.x * c - in.z * s, in.y, in.z * c + in.x * s));
        }
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed at 0.546 here, while the real class multiplies 0.91 by the
        // friction of the block underfoot.
        double f = onGround() ? 0.546 : 0.91;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * f, m.y * 0.98, m.z * f);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Written as a double in this stub; the real class stores Health as a float.
        tag.putDouble("Health", health);
        tag.putDouble("yHeadRot", yHeadRot);
        ListTag hands = new ListTag();
        for (ItemStack s : handItems) hands.add(s.isEmpty() ? new CompoundTag() : s.save(level().registryAccess()));
        tag.put("HandItems", hands);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth((float) tag.getDouble("Health"));
        yHeadRot = yHeadRotO = yBodyRot = yBodyRotO = (float) tag.getDouble("yHeadRot");
        ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < 2 && i < hands.size(); i++) handItems[i] = ItemStack.parseOptional(level().registryAccess(), hands.getCompound(i));
    }
}
