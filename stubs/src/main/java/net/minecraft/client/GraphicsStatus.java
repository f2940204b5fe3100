// Stand-in for Minecraft 1.21.1's GraphicsStatus (plain host, not the real game).
package net.minecraft.client;

public enum GraphicsStatus { FAST, FANCY, FABULOUS }
