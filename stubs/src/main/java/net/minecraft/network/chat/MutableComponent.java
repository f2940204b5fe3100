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
    @Override public String getString() { return text; }
}
