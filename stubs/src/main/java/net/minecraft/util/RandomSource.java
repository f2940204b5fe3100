// Stand-in for Minecraft 1.21.1.
package net.minecraft.util;

/**
 * Lacks most game methods, such as fork().
 */
public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new java.util.Random().nextLong()); }
    static RandomSource create(long seed) { return new JavaRandom(seed); }
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    final class JavaRandom extends java.util.Random implements RandomSource {
        JavaRandom(long seed) { super(seed); }
    }
}
