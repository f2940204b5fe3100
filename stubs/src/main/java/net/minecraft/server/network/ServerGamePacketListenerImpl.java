// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl (plain host for the ralronia mod; not the real game).
package net.minecraft.server.network;

import java.util.*;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Channels this player's client lacks (a client without the mod). */
    public final Set<ResourceLocation> missingChannels = new HashSet<>();
    /** What this connection's client was last sent of its player's hands (its inventory menu's view); empty at login. */
    public final Map<net.minecraft.world.InteractionHand, net.minecraft.world.item.ItemStack> sentHands = new HashMap<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.player = player; }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return standin.Network.isRegistered(type) && !missingChannels.contains(type.id()); }

    public void teleport(double x, double y, double z, float yRot, float xRot) { teleport(x, y, z, yRot, xRot, Set.of()); }

    /** Also the position packet: the client's player takes the relative parts as offsets from where the server player was (keeping that motion), the rest as given. */
    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> rel) {
        double dx = x - player.getX(), dy = y - player.getY(), dz = z - player.getZ();
        float dyRot = yRot - player.getYRot(), dxRot = xRot - player.getXRot();
        player.absMoveTo(x, y, z, yRot, xRot);
        var lp = standin.Host.client == null ? null : standin.Host.client.player;
        if (lp == null || !lp.getUUID().equals(player.getUUID())) return;
        boolean rx = rel.contains(RelativeMovement.X), ry = rel.contains(RelativeMovement.Y), rz = rel.contains(RelativeMovement.Z);
        var v = lp.getDeltaMovement();
        lp.setDeltaMovement(rx ? v.x : 0, ry ? v.y : 0, rz ? v.z : 0);
        lp.absMoveTo(rx ? lp.getX() + dx : x, ry ? lp.getY() + dy : y, rz ? lp.getZ() + dz : z,
                rel.contains(RelativeMovement.Y_ROT) ? lp.getYRot() + dyRot : yRot, rel.contains(RelativeMovement.X_ROT) ? lp.getXRot() + dxRot : xRot);
    }
}
