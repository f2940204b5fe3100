// Stand-in for Minecraft 1.21.1's LocalPlayer (plain host, not the real game).
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public float xBob, yBob, xBobO, yBobO;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.minecraft = minecraft;
    }

    @Override
    public void tick() {
        xBobO = xBob;
        yBobO = yBob;
        xBob += (getXRot() - xBob) * 0.5f;
        yBob += (getYRot() - yBob) * 0.5f;
        super.tick();
        sendPosition();
    }

    /** The move packet of each tick: the server puts this player's server player where this one is. */
    private void sendPosition() {
        var p = standin.Network.serverPlayer(this);
        if (p != null) { p.absMoveTo(getX(), getY(), getZ(), getYRot(), getXRot()); p.setOnGround(onGround()); }
    }

    @Override
    public boolean isLocalPlayer() { return true; }
}
