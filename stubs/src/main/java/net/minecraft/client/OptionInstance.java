// Stand-in for Minecraft 1.21.1's OptionInstance (plain host, not the real game).
package net.minecraft.client;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * An invalid value falls back to the initial one without the game's error log, and the callback
 * runs on every change, even before the game runs.
 */
public final class OptionInstance<T> {
    public static final Enum<Boolean> BOOLEAN_VALUES = new Enum<>(List.of(Boolean.TRUE, Boolean.FALSE));

    private final String caption;
    private final ValueSet<T> values;
    private final T initialValue;
    private final Consumer<T> onValueUpdate;
    T value;

    public OptionInstance(String caption, ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.values = values;
        this.initialValue = initialValue;
        this.onValueUpdate = onValueUpdate;
        this.value = initialValue;
    }

    public static OptionInstance<Boolean> createBoolean(String caption, boolean initialValue) {
        return new OptionInstance<>(caption, BOOLEAN_VALUES, initialValue, v -> { });
    }

    public T get() { return value; }

    public void set(T newValue) {
        T v = values.validateValue(newValue).orElse(initialValue);
        if (!v.equals(value)) {
            value = v;
            onValueUpdate.accept(v);
        }
    }


    public interface ValueSet<T> {
        Optional<T> validateValue(T value);
    }

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
        public Optional<Integer> validateValue(Integer v) {
            return v != null && v >= minInclusive && v <= maxInclusive ? Optional.of(v) : Optional.empty();
        }
    }

    public record Enum<T>(List<T> values) implements ValueSet<T> {
        public Optional<T> validateValue(T v) { return values.contains(v) ? Optional.of(v) : Optional.empty(); }
    }
}
