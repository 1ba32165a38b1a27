// Stand-in for the game's BuiltInRegistries (the game is not reachable here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        EntityTypes.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
