// Stand-in for Minecraft's CycleButton (the game is not to be had here): each click steps to the
// next value, shows "caption: value" and tells the listener.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component caption;
    private final Function<T, Component> valueStringifier;
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component caption, Function<T, Component> valueStringifier,
                        List<T> values, T value, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.caption = caption;
        this.valueStringifier = valueStringifier;
        this.values = values;
        this.value = value;
        this.onValueChange = onValueChange;
        show();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    /**
     * Unlike Minecraft's CycleButton, a click here always steps forward; the real one steps back
     * on a shift-click.
     */
    @Override
    protected void onClick() {
        value = values.get((values.indexOf(value) + 1) % values.size());
        show();
        onValueChange.onValueChange(this, value);
    }

    private void show() {
        setMessage(Component.empty().append(caption).append(Component.literal(": ")).append(valueStringifier.apply(value)));
    }

    @FunctionalInterface
    public interface OnValueChange<T> { void onValueChange(CycleButton<T> button, T value); }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values = List.of();

        Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(List<T> values) {
            this.values = values;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component caption, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, caption, valueStringifier, values, initialValue, onValueChange);
        }
    }
}
