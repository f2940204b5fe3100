// Stand-in for Minecraft 1.21.1's PostChain (not the real game).
package net.minecraft.client.renderer;

public class PostChain {
}
