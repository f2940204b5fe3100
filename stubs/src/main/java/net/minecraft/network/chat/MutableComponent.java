// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<ChatFormatting> formats = new ArrayList<>();
    MutableComponent(String text, boolean translatable) { this.text = text; this.translatable = translatable; }
    public MutableComponent withStyle(ChatFormatting f) { formats.add(f); return this; }
    /** Host-internal: formatting added with withStyle (the real game keeps a Style). */
    public List<ChatFormatting> getFormats() { return formats; }
    @Override public String getString() { return text; }
}
