// Stand-in for Minecraft 1.21.1's DeltaTracker (plain host, not the real game).
package net.minecraft.client;

import it.unimi.dsi.fastutil.floats.FloatUnaryOperator;

/**
 * Tracks only game time. Unlike Minecraft, there is no real-time delta and frozen is never set. A
 * frame that does not advance game time zeroes deltaTicks here, where the game leaves it as it
 * was.
 */
public interface DeltaTracker {
    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float deltaTicks, deltaTickResidual, pausedDeltaTickResidual;
        private long lastMs;
        private final float msPerTick;
        private final FloatUnaryOperator targetMsptProvider;
        private boolean paused, frozen;

        public Timer(float ticksPerSecond, long time, FloatUnaryOperator targetMsptProvider) {
            this.msPerTick = 1000f / ticksPerSecond;
            this.lastMs = time;
            this.targetMsptProvider = targetMsptProvider;
        }

        public int advanceTime(long time, boolean advanceGameTime) {
            deltaTicks = advanceGameTime ? (time - lastMs) / targetMsptProvider.apply(msPerTick) : 0f;
            if (!advanceGameTime) return 0;
            lastMs = time;
            deltaTickResidual += deltaTicks;
            int ticks = (int) deltaTickResidual;
            deltaTickResidual -= ticks;
            return ticks;
        }

        public void updatePauseState(boolean paused) {
            if (paused && !this.paused) pausedDeltaTickResidual = deltaTickResidual;
            this.paused = paused;
        }

        public float getGameTimeDeltaTicks() { return deltaTicks; }
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally && frozen ? 1f : paused ? pausedDeltaTickResidual : deltaTickResidual;
        }
    }
}
