/*
 * Client-side tickable sound for a grab. start() plays a non-looping start sound, and on its 23rd
 * tick that instance queues a second, looping instance for the same grab. Both instances stop
 * themselves once ClientState.GRABS no longer maps the grabber's id to this exact grab object.
 */
package com.ralronia.client.sound;

import com.ralronia.client.ClientState;
import com.ralronia.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class GrabSound extends AbstractTickableSoundInstance {
    private final ClientState.ClientGrab grab;
    private final boolean loop;
    private int ticks;

    private GrabSound(SoundEvent event, ClientState.ClientGrab grab, boolean loop) {
        super(event, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.grab = grab;
        this.loop = loop;
        this.looping = loop;
        this.delay = 0;
        this.volume = 0.2f;
        this.pitch = 1f;
        // Relative with no attenuation: it plays at the listener at a fixed 0.2 volume, wherever
        // the grabber is.
        this.relative = true;
        this.attenuation = Attenuation.NONE;
    }

    /** Plays the one-shot start sound, which later hands off to the loop. */
    public static void start(Minecraft mc, ClientState.ClientGrab grab) {
        mc.getSoundManager().play(new GrabSound(ModSounds.OBJECT_USE_LP_START.get(), grab, false));
    }

    private boolean active() {
        // Identity comparison, so a newer grab object for the same grabber counts as inactive and
        // ends this sound.
        return ClientState.GRABS.get(grab.grabberId) == grab;
    }

    @Override
    public void tick() {
        ticks++;
        if (!active()) {
            stop();
            return;
        }
        // ticks is incremented first, so this fires on the 23rd tick; only the non-looping
        // instance queues a loop.
        if (!loop && ticks == 23) {
            Minecraft.getInstance().getSoundManager()
                    .queueTickingSound(new GrabSound(ModSounds.OBJECT_USE_LP_LOOP.get(), grab, true));
        }
    }
}
