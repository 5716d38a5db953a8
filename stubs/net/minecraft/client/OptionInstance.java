// Stand-in for Minecraft's OptionInstance (the game is not to be had here): a slider or cycle option
// whose widget the player moves or cycles; each change reaches the option's callback.
package net.minecraft.client;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, Codec<T> codec, T initialValue, Consumer<T> onValueUpdate) {
        this(captionKey, tooltip, toString, values, initialValue, onValueUpdate);
    }

    public T get() { return value; }

    public AbstractWidget createButton() { return new OptionWidget(); }

    @FunctionalInterface
    public interface TooltipSupplier<T> { Tooltip apply(T value); }

    @FunctionalInterface
    public interface CaptionBasedToString<T> { Component toString(Component caption, T value); }

    public interface ValueSet<T> {}

    /** Values reached by a slider position in 0..1, and the position that shows a value. */
    public record SliderableValueSet<T>(Function<Double, T> fromPosition, Function<T, Double> toPosition)
            implements ValueSet<T> {}

    /** The 0..1 slider positions themselves; xmap maps them onto other values. */
    public enum UnitDouble {
        INSTANCE;

        public <R> SliderableValueSet<R> xmap(Function<Double, R> to, Function<R, Double> from) {
            return new SliderableValueSet<>(to, from);
        }
    }

    /** The values a cycle option steps through, and the check that a value is one of them. */
    public record LazyEnum<T>(Supplier<List<T>> values, Function<T, Optional<T>> validateValue, Codec<T> codec)
            implements ValueSet<T> {}

    /** The option's widget: labelled "caption: value", inactive when the screen locks it. */
    public class OptionWidget extends AbstractWidget {
        OptionWidget() {
            super(0, 0, 310, 20, Component.empty());
            show();
        }

        /** The player drags a slider to a position in 0..1. */
        public void moveTo(double position) {
            if (active && values instanceof SliderableValueSet<T> slider) {
                update(slider.fromPosition().apply(Math.max(0.0, Math.min(1.0, position))));
            }
        }

        /** The player picks one of a cycle option's values. */
        public void pick(T picked) {
            if (active && values instanceof LazyEnum<T> cycle && cycle.validateValue().apply(picked).isPresent()) {
                update(picked);
            }
        }

        /** A click steps a cycle option to its next value. */
        @Override
        protected void onClick() {
            if (values instanceof LazyEnum<T> cycle) {
                List<T> all = cycle.values().get();
                pick(all.get((all.indexOf(value) + 1) % all.size()));
            }
        }

        private void update(T newValue) {
            value = newValue;
            show();
            onValueUpdate.accept(newValue);
        }

        private void show() {
            setMessage(toString.toString(caption, value));
            setTooltip(tooltip.apply(value));
        }
    }
}
