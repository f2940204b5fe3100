// Stand-in for Minecraft 1.21.1's ClientGamePacketListener (plain host).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
