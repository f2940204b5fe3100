// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly;
}
