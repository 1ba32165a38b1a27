// Stand-in for Sodium's config API (Sodium is not reachable here): records the pages a mod
// registers.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class ConfigBuilder {
    private final List<ModOptionsBuilder> modOptions = new ArrayList<>();

    public ModOptionsBuilder registerOwnModOptions() {
        ModOptionsBuilder options = new ModOptionsBuilder();
        modOptions.add(options);
        return options;
    }

    public OptionPageBuilder createOptionPage() {
        return new OptionPageBuilder();
    }

    public OptionGroupBuilder createOptionGroup() {
        return new OptionGroupBuilder();
    }

    public BooleanOptionBuilder createBooleanOption(Identifier id) {
        return new BooleanOptionBuilder(id);
    }

    public IntegerOptionBuilder createIntegerOption(Identifier id) {
        return new IntegerOptionBuilder(id);
    }

    /**
     * The enum class is ignored in this stub, while Sodium uses it to know which values the option
     * offers.
     */
    public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(Identifier id, Class<E> type) {
        return new EnumOptionBuilder<>(id);
    }

    public ExternalPageBuilder createExternalPage() {
        return new ExternalPageBuilder();
    }

    public List<ModOptionsBuilder> modOptions() {
        return modOptions;
    }
}
