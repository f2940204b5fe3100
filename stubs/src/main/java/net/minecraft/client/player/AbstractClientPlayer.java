// Stand-in for Minecraft 1.21.1's AbstractClientPlayer (plain host, not the real game).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel clientLevel, String name, UUID uuid) {
        super(clientLevel, BlockPos.ZERO, 0f, name, uuid);
        this.clientLevel = clientLevel;
    }
}
