// Stand-in for Minecraft 1.21.1's TickableSoundInstance (plain host, not the real game).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
