// Host-side state of the stand-in for Minecraft 1.21.1 (plain host for the ralronia mod; not the real game).
package standin;

public final class Host {
    public static net.minecraft.server.MinecraftServer server;
    public static net.minecraft.client.Minecraft client;
}
