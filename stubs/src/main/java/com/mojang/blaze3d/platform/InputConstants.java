// Stand-in for Minecraft 1.21.1's InputConstants (plain host, not the real game).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /**
         * Key names here are always prefix.number; Minecraft preloads named keys such as
         * key.keyboard.a and numbers mouse buttons from one.
         */
        public Key getOrCreate(int value) { return map.computeIfAbsent(value, v -> new Key(prefix + "." + v, this, v)); }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }
        public String toString() { return name; }
    }
}
