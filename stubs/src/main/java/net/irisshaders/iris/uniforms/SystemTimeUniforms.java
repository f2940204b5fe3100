// Stand-in for Iris's net.irisshaders.iris.uniforms.SystemTimeUniforms (plain host for the ralronia mod).
package net.irisshaders.iris.uniforms;

import java.util.OptionalLong;

/**
 * Unlike Iris, neither class offers getters or a reset, so the counted values stay internal.
 */
public final class SystemTimeUniforms {
    public static final Timer TIMER = new Timer();
    public static final FrameCounter COUNTER = new FrameCounter();

    public static final class Timer {
        private float frameTimeCounter, lastFrameTime;
        private OptionalLong lastStartTime = OptionalLong.empty();

        public void beginFrame(long startNanos) {
            if (lastStartTime.isPresent()) {
                lastFrameTime = (startNanos - lastStartTime.getAsLong()) / 1.0E9F;
                frameTimeCounter = (frameTimeCounter + lastFrameTime) % 3600.0F;
            }
            lastStartTime = OptionalLong.of(startNanos);
        }
    }

    public static final class FrameCounter {
        private int count;

        public void beginFrame() { count = (count + 1) % 720720; }
    }
}
