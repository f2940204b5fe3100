// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode (plain host for the ralronia mod; not the real game).
package net.minecraft.server.level;

import net.minecraft.core.*;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** Host (the real one is handleBlockBreakAction START_DESTROY_BLOCK): false when cancelled; creative breaks at once. */
    public boolean leftClickBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)).isCanceled()) return false;
        if (player.creativeMode) destroyBlock(pos);
        return true;
    }

    /** Posts BreakEvent; the block is removed only when it is not cancelled. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled()) return false;
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
