// Stand-in for Sodium's config API (Sodium is not reachable here).
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.resources.Identifier;

public final class BooleanOptionBuilder extends OptionBuilder<Boolean, BooleanOptionBuilder> {
    BooleanOptionBuilder(Identifier id) {
        super(id);
    }
}
