// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** No authlib: name and UUID given directly; spectatorMode/creativeMode = game mode. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    public boolean spectatorMode, creativeMode;
    public float bob, oBob;
    public final List<Component> messages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0f);
        yHeadRot = yBodyRot = yRot;
    }

    @Override public Component getName() { return Component.literal(name); }
    public Abilities getAbilities() { return abilities; }
    @Override public boolean isSpectator() { return spectatorMode; }
    @Override public boolean isPickable() { return !spectatorMode && super.isPickable(); }
    @Override public boolean isInvulnerable() { return abilities.invulnerable || creativeMode || spectatorMode; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    @Override public HumanoidArm getMainArm() { return mainArm; }
    @Override public double getGravity() { return abilities.flying ? 0.0 : super.getGravity(); }
    @Override protected void causeFallDamage(float distance) { if (!abilities.mayfly) super.causeFallDamage(distance); }
    /**
     * actionBar is ignored and the message is only recorded; the real server player sends it to
     * chat or the action bar.
     */
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    @Override
    public void tick() {
        // Only the Pre event is posted; the real Player.tick under NeoForge also posts
        // PlayerTickEvent.Post at its end.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        noPhysics = spectatorMode;
        super.tick();
        oBob = bob;
        bob += ((float) Math.min(0.1, Math.sqrt(getDeltaMovement().horizontalDistanceSqr())) - bob) * 0.4f;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("flying", abilities.flying); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); abilities.flying = tag.getBoolean("flying"); }
}
