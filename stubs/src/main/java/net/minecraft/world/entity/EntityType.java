// Stand-in for the game's EntityType (the game is not reachable here).
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final MobCategory category;
    private final EntityFactory<T> factory;
    private final List<String> layers;

    private EntityType(MobCategory category, EntityFactory<T> factory, List<String> layers) {
        this.category = category;
        this.factory = factory;
        this.layers = List.copyOf(layers);
    }

    /** Layers are the extra render layers the type's renderer draws over its model. */
    public static <T extends Entity> EntityType<T> register(String id, MobCategory category, EntityFactory<T> factory,
            String... layers) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.parse(id), new EntityType<>(category, factory, List.of(layers)));
    }

    public MobCategory getCategory() {
        return category;
    }

    public List<String> layers() {
        return layers;
    }

    /**
     * Calls the factory with no feature check; the game's create gives null for a type disabled in
     * the level's feature set.
     */
    public T create(Level level) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
