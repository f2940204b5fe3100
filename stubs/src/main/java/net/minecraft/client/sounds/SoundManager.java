// Stand-in for Minecraft 1.21.1's SoundManager (plain host, not the real game).
package net.minecraft.client.sounds;

import java.io.InputStream;
import java.util.*;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    public static final int UNKNOWN_LENGTH_TICKS = 20;
    private static final Map<ResourceLocation, Double> SECONDS = new HashMap<>();
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<SoundInstance, int[]> active = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>(), queued = new ArrayList<>();
    private int tickCount;

    public void play(SoundInstance sound) {
        // Unlike the game, no sound event is resolved here, so an unknown location still plays and
        // is recorded.
        if (!sound.canPlaySound()) return;
        if (sound.getDelay() > 0) delayed.put(sound, tickCount + sound.getDelay());
        else start(sound);
    }

    private void start(SoundInstance sound) {
        played.add(sound);
        if (sound.getVolume() <= 0f && !sound.canStartSilent()) return;
        // A sound ends once its tick count runs out, computed from the Ogg header, rather than
        // when an audio channel finishes as in the game.
        active.put(sound, new int[] {lengthTicks(sound)});
        if (sound instanceof TickableSoundInstance t) tickingSounds.add(t);
    }

    public void playDelayed(SoundInstance sound, int delay) { delayed.put(sound, tickCount + delay); }
    public void queueTickingSound(TickableSoundInstance sound) { queued.add(sound); }
    public boolean isActive(SoundInstance sound) { return active.containsKey(sound) || delayed.containsKey(sound); }

    public void stop(SoundInstance sound) {
        active.remove(sound);
        delayed.remove(sound);
        tickingSounds.remove(sound);
    }

    public void stop() {
        active.clear();
        delayed.clear();
        tickingSounds.clear();
        queued.clear();
    }

    public void tick(boolean isGamePaused) {
        if (isGamePaused) return;
        tickCount++;
        List<TickableSoundInstance> q = new ArrayList<>(queued);
        queued.clear();
        q.forEach(this::play);
        for (TickableSoundInstance t : new ArrayList<>(tickingSounds)) {
            if (t.canPlaySound()) t.tick();
            if (t.isStopped() || !t.canPlaySound()) stop(t);
        }
        for (var it = active.entrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            if (!e.getKey().isLooping() && --e.getValue()[0] <= 0) {
                it.remove();
                tickingSounds.remove(e.getKey());
            }
        }
        for (var e : new ArrayList<>(delayed.entrySet())) {
            if (e.getValue() <= tickCount) {
                delayed.remove(e.getKey());
                start(e.getKey());
            }
        }
    }

    public List<SoundInstance> playedSounds() { return played; }

    private static int lengthTicks(SoundInstance s) {
        double sec = SECONDS.computeIfAbsent(s.getLocation(), SoundManager::readSeconds);
        return sec < 0 ? UNKNOWN_LENGTH_TICKS : Math.max(1, (int) Math.ceil(sec * 20 / Math.max(0.5f, Math.min(2f, s.getPitch()))));
    }

    private static double readSeconds(ResourceLocation id) {
        byte[] a;
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(
                "assets/" + id.getNamespace() + "/sounds/" + id.getPath().replace('.', '/') + ".ogg")) {
            if (in == null) return -1;
            a = in.readAllBytes();
        } catch (Exception e) {
            return -1;
        }
        int vorbis = -1, page = -1;
        for (int i = 0; i + 14 <= a.length; i++) {
            if (a[i] == 'O' && a[i + 1] == 'g' && a[i + 2] == 'g' && a[i + 3] == 'S') page = i;
            if (vorbis < 0 && a[i] == 1 && a[i + 1] == 'v' && a[i + 2] == 'o' && a[i + 3] == 'r') vorbis = i;
        }
        long rate = vorbis < 0 ? 0 : le(a, vorbis + 12, 4);
        return rate <= 0 || page < 0 ? -1 : (double) le(a, page + 6, 8) / rate;
    }

    private static long le(byte[] a, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (a[at + i] & 0xFF);
        return v;
    }
}
