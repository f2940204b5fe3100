// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    static MutableComponent literal(String text) { return new MutableComponent(text, false); }
    /** getString gives the key (the stand-in has no language files). */
    static MutableComponent translatable(String key) { return new MutableComponent(key, true); }
}
