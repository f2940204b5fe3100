// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Monster (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public abstract class Monster extends LivingEntity {
    /**
     * Only saved data sets this here; the game's Mob also rolls left-handedness randomly at spawn.
     */
    private boolean leftHanded;
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    @Override public SoundSource getSoundSource() { return SoundSource.HOSTILE; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("LeftHanded", leftHanded); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); leftHanded = tag.getBoolean("LeftHanded"); }
}
