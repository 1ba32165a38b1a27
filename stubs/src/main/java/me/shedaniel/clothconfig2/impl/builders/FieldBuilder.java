// Stand-in for Cloth Config's entry builders (Cloth Config is not reachable here): one builder for
// every kind of entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public final class FieldBuilder<T> {
    private final Component name;
    private final T value;
    private T defaultValue;
    private T min;
    private T max;
    private Component tooltip;
    private Consumer<T> saveConsumer = ignored -> { };
    private Function<T, Component> textGetter;

    public FieldBuilder(Component name, T value) {
        this.name = name;
        this.value = value;
        // Here the default starts as the initial value, so resetting works without
        // setDefaultValue. Cloth Config's builders have no default until one is set.
        this.defaultValue = value;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        this.max = max;
        return this;
    }

    public FieldBuilder<T> setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public FieldBuilder<T> setTextGetter(Function<T, Component> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    public FieldBuilder<T> setEnumNameProvider(Function<T, Component> nameProvider) {
        return setTextGetter(nameProvider);
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(name, tooltip, value, defaultValue, min, max, saveConsumer, textGetter);
    }
}
