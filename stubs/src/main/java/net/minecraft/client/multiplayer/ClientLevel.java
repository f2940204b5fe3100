// Stand-in for Minecraft 1.21.1's ClientLevel (plain host, not the real game).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ClientChunkCache chunkSource;

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.minecraft = minecraft;
        this.chunkSource = new ClientChunkCache(minecraft.options.getEffectiveRenderDistance());
    }

    @Override
    public ClientChunkCache getChunkSource() { return chunkSource; }

    public void addEntity(Entity entity) {
        removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = getEntity(id);
        if (e != null) e.remove(reason);
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    /**
     * Minecraft moves the view center on a server packet; this stub recenters from the player,
     * never ticks passengers and posts no EntityTickEvent.Pre.
     */
    public void tickEntities() {
        Entity p = minecraft.player;
        if (p != null && p.level() == this)
            chunkSource.updateViewCenter(SectionPos.blockToSectionCoord(p.getX()), SectionPos.blockToSectionCoord(p.getZ()));
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || e.isPassenger()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        tickBlockEntities();
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        SimpleSoundInstance s = new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(random.nextLong()), x, y, z);
        Entity cam = minecraft.getCameraEntity();
        // Distance is taken from the camera entity, not the camera position Minecraft uses.
        double d = cam == null ? 0 : cam.position().distanceTo(new Vec3(x, y, z));
        if (distanceDelay && d > 10) minecraft.getSoundManager().playDelayed(s, (int) (d / 40 * 20));
        else minecraft.getSoundManager().play(s);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        minecraft.levelRenderer.blockChanged(this, pos, oldState, newState, flags);
    }
}
