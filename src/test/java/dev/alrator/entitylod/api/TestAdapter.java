/*
 * Gives the mod a rule for each entity from outside it. Golems may go as far as an impostor, and
 * any other type only to reduced detail. An entity custom-named exactly "pinned" is kept at full
 * detail.
 */
package dev.alrator.entitylod.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;

/** Another mod's adapter, declared by the test mod's fabric.mod.json: its golem may become an impostor. */
public final class TestAdapter implements EntityLodAdapter {
    public static final EntityType<LivingEntity> GOLEM = EntityType.register("testmod:golem", MobCategory.CREATURE, LivingEntity::new);

    @Override
    public LodSupport support(Entity entity) {
        return entity.getType() == GOLEM ? LodSupport.IMPOSTOR : LodSupport.REDUCED_ONLY;
    }

    @Override
    public boolean forceFullDetail(Entity entity) {
        return entity.getCustomName() != null && entity.getCustomName().getString().equals("pinned");
    }
}
