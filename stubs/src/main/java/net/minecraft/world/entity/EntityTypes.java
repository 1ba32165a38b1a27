// Stand-in for the game's EntityTypes (the game is not reachable here): the types the mod names,
// and a few more for the host's level.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Builds its twelve types when the class is first touched; the game declares these constants on
 * EntityType itself, not on a separate class.
 */
public final class EntityTypes {
    public static final EntityType<Player> PLAYER = EntityType.register("player", MobCategory.MISC, Player::new, "cape");
    /**
     * Here most types build a plain LivingEntity, where the game gives each creature its own
     * class.
     */
    public static final EntityType<LivingEntity> ARMOR_STAND = EntityType.register("armor_stand", MobCategory.MISC, LivingEntity::new, "armor");
    public static final EntityType<LivingEntity> VILLAGER = EntityType.register("villager", MobCategory.MISC, LivingEntity::new, "profession");
    public static final EntityType<LivingEntity> WANDERING_TRADER = EntityType.register("wandering_trader", MobCategory.CREATURE, LivingEntity::new);
    public static final EntityType<LivingEntity> SHEEP = EntityType.register("sheep", MobCategory.CREATURE, LivingEntity::new, "wool");
    public static final EntityType<LivingEntity> COW = EntityType.register("cow", MobCategory.CREATURE, LivingEntity::new);
    public static final EntityType<LivingEntity> PIG = EntityType.register("pig", MobCategory.CREATURE, LivingEntity::new, "saddle");
    public static final EntityType<LivingEntity> ZOMBIE = EntityType.register("zombie", MobCategory.MONSTER, LivingEntity::new, "armor", "held_item");
    public static final EntityType<LivingEntity> BAT = EntityType.register("bat", MobCategory.AMBIENT, LivingEntity::new);
    public static final EntityType<LivingEntity> SQUID = EntityType.register("squid", MobCategory.WATER_CREATURE, LivingEntity::new);
    public static final EntityType<LivingEntity> AXOLOTL = EntityType.register("axolotl", MobCategory.AXOLOTLS, LivingEntity::new);
    public static final EntityType<Projectile> ARROW = EntityType.register("arrow", MobCategory.MISC, Projectile::new);

    private EntityTypes() {
    }

    /** Touching this class registers the types above. */
    public static void bootstrap() {
    }
}
