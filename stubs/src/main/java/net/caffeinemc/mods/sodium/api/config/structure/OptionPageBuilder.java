// Stand-in for Sodium's config API (Sodium is not reachable here).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class OptionPageBuilder implements PageBuilder {
    private final List<OptionGroupBuilder> groups = new ArrayList<>();
    private Component name;

    public OptionPageBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionPageBuilder addOptionGroup(OptionGroupBuilder group) {
        groups.add(group);
        return this;
    }

    @Override
    public Component name() {
        return name;
    }

    public List<OptionGroupBuilder> groups() {
        return groups;
    }
}
