// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer (plain host for the ralronia mod; not the real game).
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Movement is client-driven, as in the game: no walking or falling by itself (the host uses absMoveTo/teleportTo). */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, net.minecraft.core.BlockPos.ZERO, 0f, name, uuid);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override public void travel(Vec3 input) { }

    @Override public void teleportTo(double x, double y, double z) { connection.teleport(x, y, z, getYRot(), getXRot()); }

    /** Another level: through PlayerList.changeDimension (which posts the event). */
    public void teleportTo(ServerLevel dest, double x, double y, double z, float yRot, float xRot) {
        if (dest == level()) { connection.teleport(x, y, z, yRot, xRot); return; }
        moveTo(x, y, z, yRot, xRot);
        server.getPlayerList().changeDimension(this, dest);
    }

    public void setServerLevel(ServerLevel level) { setLevel(level); }
}
