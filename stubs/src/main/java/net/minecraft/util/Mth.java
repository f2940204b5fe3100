// Stand-in for Minecraft 1.21.1.
package net.minecraft.util;

public final class Mth {
    public static final float RAD_TO_DEG = 180.0F / (float) Math.PI;
    /**
     * Exact Math.sin, not the game's lookup-table approximation.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
}
