/*
 * Picks an LOD tier from distance by scaling the configured tier distances with the governor's
 * current scale. A disabled config, forced full detail or FORCE_FULL support return FULL before
 * any scaling.
 */
package dev.alrator.entitylod.runtime;

import dev.alrator.entitylod.api.LodSupport;
import dev.alrator.entitylod.api.LodTier;
import dev.alrator.entitylod.config.EntityLodConfig;

public final class LodDecisionEngine {
    private final EntityLodConfig config;
    private final AdaptiveLodGovernor governor;

    public LodDecisionEngine(EntityLodConfig config, AdaptiveLodGovernor governor) {
        this.config = config;
        this.governor = governor;
    }

    public LodTier decide(double distance, LodSupport support, boolean forceFullDetail) {
        if (!config.enabled || forceFullDetail || support == LodSupport.FORCE_FULL) {
            return LodTier.FULL;
        }

        double scale = governor.scale();
        // Each threshold is at least the one before, so tiers stay ordered after scaling, and the
        // full range never falls below minimumFullDistance. For example, fullDistance 32 at scale
        // 0.55 gives 17.6, which a minimum of 24 raises to 24.
        double fullDistance = Math.max(config.minimumFullDistance, config.fullDistance * scale);
        double reducedDistance = Math.max(fullDistance, config.reducedDistance * scale);
        double impostorDistance = Math.max(reducedDistance, config.impostorDistance * scale);

        if (distance <= fullDistance) {
            return LodTier.FULL;
        }
        // REDUCED_ONLY entities stop at REDUCED however far away they are.
        if (distance <= reducedDistance || support == LodSupport.REDUCED_ONLY) {
            return LodTier.REDUCED;
        }
        if (distance <= impostorDistance) {
            return LodTier.IMPOSTOR;
        }
        return LodTier.FAR_IMPOSTOR;
    }
}
