// Stand-in for Minecraft 1.21.1's ChunkSource (plain host).
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public abstract boolean hasChunk(int chunkX, int chunkZ);
}
