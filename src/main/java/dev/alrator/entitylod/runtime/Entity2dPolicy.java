/*
 * Decides whether an entity is drawn in 2D form. Every flag must allow it, the tier must be
 * present and not FULL, and the entity must be at least startDistance away.
 */
package dev.alrator.entitylod.runtime;

import dev.alrator.entitylod.api.LodTier;

public final class Entity2dPolicy {
    private Entity2dPolicy() {}

    public static boolean shouldRender(
        boolean enabled,
        boolean eligibleEntity,
        boolean supportedRenderer,
        LodTier tier,
        double distanceToCameraSq,
        double startDistance
    ) {
        if (!enabled || !eligibleEntity || !supportedRenderer || tier == null || tier == LodTier.FULL) {
            return false;
        }
        // Squared values avoid a square root; e.g. a start distance of 32 needs a squared distance
        // of at least 1024.
        return distanceToCameraSq >= startDistance * startDistance;
    }
}
