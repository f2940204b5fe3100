// Stand-in for Minecraft 1.21.1's ServerChunkCache (plain host).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    @Override
    public boolean hasChunk(int x, int z) { return level.isChunkLoaded(x, z); }

    /** Loading follows the players' positions at each query, so there is nothing to move. */
    public void move(ServerPlayer player) {}
}
