// Stand-in for Cloth Config's config entries (Cloth Config is not reachable here): an entry keeps
// its label, tooltip, value, default, bounds and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class AbstractConfigListEntry<T> {
    private final Component name;
    private final Component tooltip;
    private final T defaultValue;
    private final T min;
    private final T max;
    private final Consumer<T> saveConsumer;
    private final Function<T, Component> textGetter;
    private T value;

    public AbstractConfigListEntry(Component name, Component tooltip, T value, T defaultValue, T min, T max,
            Consumer<T> saveConsumer, Function<T, Component> textGetter) {
        this.name = name;
        this.tooltip = tooltip;
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.saveConsumer = saveConsumer;
        this.textGetter = textGetter;
    }

    public Component getFieldName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void resetToDefault() {
        value = defaultValue;
    }

    /** Null when the value is within its bounds, else the reason it is refused. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getError() {
        if (value instanceof Comparable comparable) {
            if (min != null && comparable.compareTo(min) < 0) {
                return name.getString() + ": " + value + " is below " + min;
            }
            if (max != null && comparable.compareTo(max) > 0) {
                return name.getString() + ": " + value + " is above " + max;
            }
        }
        return null;
    }

    public void save() {
        if (value != null) {
            saveConsumer.accept(value);
        }
    }

    /** What the screen shows for this entry: label and value, then the tooltip. */
    public String displayText() {
        String shown = value == null ? "" : ": " + (textGetter == null ? value : textGetter.apply(value).getString());
        return name.getString() + shown + (tooltip == null ? "" : " (" + tooltip.getString() + ")");
    }
}
