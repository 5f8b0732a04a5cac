// Stand-in for Minecraft 1.21.1's client API (not the game's code): a button that shows
// "Caption: value" and steps to the next value (wrapping) each time it is pressed.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Shows the caption with the current value and reports each new value to OnValueChange; unlike
 * Minecraft's, this stub ignores the mouse wheel and shows no tooltips.
 */
public class CycleButton<T> extends AbstractButton {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component caption, List<T> values, int index,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.caption = caption;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(on -> Component.translatable(on ? "options.on" : "options.off"))
                .withValues(List.of(true, false)).withInitialValue(initialValue);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    public void onPress() {
        // Always steps forward, where Minecraft steps back one value while Shift is held.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        setMessage(Component.translatable("options.generic_value", caption, valueStringifier.apply(getValue())));
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        /** Starts on the initial value, or on the first value when it is not one of them. */
        public CycleButton<T> create(int x, int y, int width, int height, Component caption, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalArgumentException("No values for cycle button");
            return new CycleButton<>(x, y, width, height, caption, values, Math.max(0, values.indexOf(initialValue)),
                    valueStringifier, onValueChange);
        }
    }
}
