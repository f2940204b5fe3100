// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>of((t, l) -> null, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f)
            .noSave().clientTrackingRange(32).build("player");
    public static final EntityType<Zombie> ZOMBIE = Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).eyeHeight(1.74f)
            .clientTrackingRange(8).build("zombie");
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC)
            .sized(0.98f, 0.98f).clientTrackingRange(10).updateInterval(20).build("falling_block");

    private final Builder<T> b;
    private final String id;
    private EntityType(Builder<T> b, String id) { this.b = b; this.id = id; }

    @Nullable public T create(Level level) { return b.factory.create(this, level); }
    public float getWidth() { return b.width; }
    public float getHeight() { return b.height; }
    public float getEyeHeight() { return b.eyeHeight; }
    public boolean fireImmune() { return b.fireImmune; }
    public int clientTrackingRange() { return b.clientTrackingRange; }
    public int updateInterval() { return b.updateInterval; }
    public String getDescriptionId() { return "entity." + id.replace(':', '.'); }
    @Override public String toString() { return id; }

    /** Raw EntityType (real: EntityType<T>) so T is inferred from PortalProjectile::new despite its two constructors. */
    @FunctionalInterface @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> { @Nullable T create(EntityType type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        /**
         * The category and the serialize flag that noSave clears are stored but can't be read
         * back, unlike the real EntityType, which offers getCategory and canSerialize.
         */
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f, eyeHeight = 1.53f;
        private boolean serialize = true, fireImmune;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> sized(float w, float h) { width = w; height = h; eyeHeight = h * 0.85f; return this; }
        public Builder<T> eyeHeight(float eye) { eyeHeight = eye; return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int chunks) { clientTrackingRange = chunks; return this; }
        public Builder<T> updateInterval(int ticks) { updateInterval = ticks; return this; }
        public EntityType<T> build(String id) {
            return new EntityType<>(this, id.contains(":") ? id : "minecraft:" + id);
        }
    }
}
