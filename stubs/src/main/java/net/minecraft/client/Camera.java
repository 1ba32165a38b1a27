// Stand-in for the game's Camera (the game is not reachable here): it follows an entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Entity entity;

    public Camera(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }

    public Vec3 position() {
        return new Vec3(entity.getX(), entity.getY(), entity.getZ());
    }

    public float yRot() {
        return entity.yRot;
    }
}
