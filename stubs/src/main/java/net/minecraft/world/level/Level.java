// Stand-in for the game's client level (the game is not reachable here): its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class Level {
    private final List<Entity> entities = new ArrayList<>();

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> entitiesForRendering() {
        return Collections.unmodifiableList(entities);
    }
}
