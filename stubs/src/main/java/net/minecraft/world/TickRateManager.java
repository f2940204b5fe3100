// Stand-in for Minecraft 1.21.1's TickRateManager (plain host).
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class TickRateManager {
    public boolean frozen;

    /**
     * No tick stepping, unlike the game.
     */
    public boolean runsNormally() { return !frozen; }

    public boolean isEntityFrozen(Entity e) { return frozen && !(e instanceof Player); }
}
