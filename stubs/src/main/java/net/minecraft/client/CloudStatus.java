// Stand-in for Minecraft 1.21.1's CloudStatus (plain host, not the real game).
package net.minecraft.client;

public enum CloudStatus { OFF, FAST, FANCY }
