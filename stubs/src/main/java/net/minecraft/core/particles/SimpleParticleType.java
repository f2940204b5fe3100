// Stand-in for Minecraft 1.21.1.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;
    SimpleParticleType(String id) { this.id = id; }
    /**
     * Gives the id, unlike the game's class, which keeps Object's toString.
     */
    @Override public String toString() { return id; }
}
