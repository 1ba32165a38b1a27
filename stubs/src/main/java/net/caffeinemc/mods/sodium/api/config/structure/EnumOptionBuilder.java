// Stand-in for Sodium's config API (Sodium is not reachable here).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EnumOptionBuilder<E extends Enum<E>> extends OptionBuilder<E, EnumOptionBuilder<E>> {
    private Function<E, Component> elementNameProvider = value -> Component.literal(value.name());

    EnumOptionBuilder(Identifier id) {
        super(id);
    }

    public EnumOptionBuilder<E> setElementNameProvider(Function<E, Component> elementNameProvider) {
        this.elementNameProvider = elementNameProvider;
        return this;
    }

    @Override
    public Component formattedValue() {
        return elementNameProvider.apply(value());
    }
}
