// Stand-in for Minecraft 1.21.1's KeyMapping (plain host, not the real game).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.*;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Unlike the game, setDown itself counts a click on each press edge. Names may repeat, since every
 * mapping goes into one list, and isDown ignores key modifiers.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String description, IKeyConflictContext keyConflictContext, InputConstants.Type inputType,
            int keyCode, String category) {
        this.name = description;
        this.keyConflictContext = keyConflictContext;
        this.key = inputType.getOrCreate(keyCode);
        this.category = category;
        ALL.add(this);
    }

    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping m : ALL) if (m.key == key) m.setDown(held);
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) { m.clickCount = 0; m.isDown = false; }
    }

    public boolean isDown() { return isDown && keyConflictContext.isActive(); }

    public void setDown(boolean value) {
        if (value && !isDown) clickCount++;
        isDown = value;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
}
