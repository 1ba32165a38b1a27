package dev.alrator.entitylod.api;

import net.minecraft.world.entity.Entity;

/**
 * External adapter contract for LOD policy hints.
 *
 * <p>An adapter is discovered through the {@value EntityLodApi#ENTRYPOINT} Fabric
 * entrypoint. All methods should be cheap and side-effect free.
 */
public interface EntityLodAdapter {

	/**
	 * Declares how the core may treat the supplied entity.
	 *
	 * <p>The default is {@link LodSupport#REDUCED_ONLY}. Return
	 * {@link LodSupport#IMPOSTOR} only for entities whose appearance is safe to
	 * represent with an impostor, or return {@link LodSupport#FORCE_FULL} when
	 * detail must never be reduced.
	 */
	default LodSupport support(Entity entity) {
		return LodSupport.REDUCED_ONLY;
	}

	/**
	 * Returns a key describing visual appearance for impostor reuse.
	 *
	 * <p>The default key is derived from the entity type only. Override it when
	 * equipment, texture variant or model state should invalidate an impostor.
	 */
	default long appearanceKey(Entity entity) {
		// Widens the entity type's hash code to a long, so every entity of one type shares a key
		// and differing equipment or variants reuse the same impostor.
		return entity.getType().hashCode();
	}

	/**
	 * Forces {@link LodTier#FULL} for the supplied entity.
	 *
	 * @return {@code true} when the entity must be rendered at full detail.
	 */
	default boolean forceFullDetail(Entity entity) {
		// Returning true here pins the entity at full detail, whatever support reports.
		return false;
	}
}
