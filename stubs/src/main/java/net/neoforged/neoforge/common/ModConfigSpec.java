// Stand-in for NeoForge 21.1's ModConfigSpec (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.*;
import java.util.function.*;

public class ModConfigSpec {
    public final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    /** Host: applies a loaded file (null = none). */
    public void acceptConfig(UnmodifiableConfig config) {
        for (ConfigValue<?> v : values) {
            Object raw = null;
            try {
                raw = config == null ? null : config.get(v.path);
            } catch (RuntimeException e) { // a section that is not a table
            }
            v.load(raw);
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};
        private String translation;

        public Builder comment(String... lines) { comment = lines; return this; }

        public Builder translation(String key) { translation = key; return this; }

        /**
         * Unlike NeoForge, this does not split the name at dots into nested sections, and it drops
         * a pending comment instead of attaching it to the section.
         */
        public Builder push(String section) {
            current.add(section);
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(defaultValue, r -> r instanceof Boolean b ? b : null), key);
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, r -> r instanceof Integer || r instanceof Long
                    ? (((Number) r).longValue() >= min && ((Number) r).longValue() <= max ? ((Number) r).intValue() : null) : null), key);
        }

        private <V extends ConfigValue<?>> V add(V v, String key) {
            v.path.addAll(current);
            v.path.add(key);
            for (ConfigValue<?> o : values) if (o.path.equals(v.path)) throw new IllegalArgumentException("Duplicate config key " + v.path);
            v.comment = comment;
            v.translation = translation;
            comment = new String[0];
            translation = null;
            values.add(v);
            return v;
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + current);
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        public final List<String> path = new ArrayList<>();
        public String[] comment;
        public String translation;
        private final T defaultValue;
        private final Function<Object, T> checker;
        T value;

        ConfigValue(T defaultValue, Function<Object, T> checker) {
            this.defaultValue = defaultValue;
            this.checker = checker;
        }

        T check(Object raw) { return checker.apply(raw); }

        void load(Object raw) { value = raw == null ? null : check(raw); }


        /**
         * Falls back to the default when no valid value is loaded, even before any load, where
         * NeoForge throws; an invalid file value is not corrected in the file as NeoForge does.
         */
        @Override
        public T get() { return value != null ? value : defaultValue; }

        public void set(T v) {
            value = check(v);
            if (value == null) throw new IllegalArgumentException("Invalid value " + v + " for " + path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Boolean d, Function<Object, Boolean> c) { super(d, c); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Integer d, Function<Object, Integer> c) { super(d, c); }
    }
}
