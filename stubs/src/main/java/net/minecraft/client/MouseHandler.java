// Stand-in for Minecraft 1.21.1's MouseHandler (plain host, not the real game): cursor moves turn the player.
package net.minecraft.client;

import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX, accumulatedDY;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Host: the cursor moved by (dx, dy) pixels. */
    public void onMove(double dx, double dy) { accumulatedDX += dx; accumulatedDY += dy; }

    /** Once a frame: with the mouse grabbed (no screen), turns the player by the sensitivity NeoForge's event leaves. */
    public void handleAccumulatedMovement() {
        if (minecraft.screen == null && minecraft.player != null) {
            double s = NeoForge.EVENT_BUS.post(new CalculatePlayerTurnEvent(minecraft.options.sensitivity().get(), false))
                    .getMouseSensitivity() * 0.6 + 0.2, f = s * s * s * 8.0;
            minecraft.player.turn(accumulatedDX * f, accumulatedDY * f);
        }
        accumulatedDX = accumulatedDY = 0;
    }
}
