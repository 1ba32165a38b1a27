// Stand-in for Sodium's config API (Sodium is not reachable here): a slider with its range, step
// and formatter.
package net.caffeinemc.mods.sodium.api.config.structure;

import net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class IntegerOptionBuilder extends OptionBuilder<Integer, IntegerOptionBuilder> {
    private int minimum;
    private int maximum;
    private int step = 1;
    private ControlValueFormatter formatter = value -> Component.literal(Integer.toString(value));

    IntegerOptionBuilder(Identifier id) {
        super(id);
    }

    public IntegerOptionBuilder setRange(int minimum, int maximum, int step) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.step = step;
        return this;
    }

    public IntegerOptionBuilder setValueFormatter(ControlValueFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    protected boolean accepts(Integer value) {
        return value != null && value >= minimum && value <= maximum && (value - minimum) % step == 0;
    }

    @Override
    public Component formattedValue() {
        return formatter.format(value());
    }
}
