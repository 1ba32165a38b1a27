// Stand-in for Cloth Config's ConfigEntryBuilder (Cloth Config is not reachable here).
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;

import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(name, value);
    }

    public <E extends Enum<E>> FieldBuilder<E> startEnumSelector(Component name, Class<E> type, E value) {
        return new FieldBuilder<>(name, value);
    }

    public FieldBuilder<Integer> startIntSlider(Component name, int value, int min, int max) {
        return new FieldBuilder<>(name, value).setMin(min).setMax(max);
    }

    public FieldBuilder<Double> startDoubleField(Component name, double value) {
        return new FieldBuilder<>(name, value);
    }

    public FieldBuilder<String> startStrField(Component name, String value) {
        return new FieldBuilder<>(name, value);
    }

    /** A text shown on the screen, with nothing to edit or save. */
    public FieldBuilder<Void> startTextDescription(Component text) {
        return new FieldBuilder<>(text, null);
    }
}
