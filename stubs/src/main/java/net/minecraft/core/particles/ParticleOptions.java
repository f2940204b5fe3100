// Stand-in for Minecraft 1.21.1.
package net.minecraft.core.particles;

/** What Level.addParticle takes; toString gives the particle id. */
public interface ParticleOptions {}
