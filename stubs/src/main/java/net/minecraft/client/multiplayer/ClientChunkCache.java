// Stand-in for Minecraft 1.21.1's ClientChunkCache (plain host, not the real game).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

public class ClientChunkCache extends ChunkSource {
    private int viewRadius, centerX, centerZ;

    public ClientChunkCache(int viewDistance) {
        this.viewRadius = Math.max(2, viewDistance) + 3;
    }

    @Override
    public boolean hasChunk(int x, int z) {
        // Any in-range chunk counts as present; Minecraft checks for a stored chunk.
        return Math.abs(x - centerX) <= viewRadius && Math.abs(z - centerZ) <= viewRadius;
    }

    public void updateViewCenter(int x, int z) {
        centerX = x;
        centerZ = z;
    }
}
