/*
 * Decides whether an entity's extra render layers are drawn. They are kept unless simplified model
 * LOD is on, the entity renders in 2D, its tier is not FULL and its support is IMPOSTOR. Even
 * then, preserved important layers, preserved sheep wool or preserved player layers at REDUCED
 * keep them.
 */
package dev.alrator.entitylod.runtime;

import dev.alrator.entitylod.api.LodSupport;
import dev.alrator.entitylod.api.LodTier;

public final class LayerPolicy {
    private LayerPolicy() {}

    public static boolean shouldRender(
        boolean simplifiedModelLod,
        boolean renderingAs2d,
        LodTier tier,
        LodSupport support,
        boolean player,
        boolean sheep,
        boolean importantVisualLayers,
        boolean preservePlayerLayersAtReduced,
        boolean preserveSheepWool,
        boolean preserveImportantVisualLayers
    ) {
        if (!simplifiedModelLod || !renderingAs2d || tier == LodTier.FULL) {
            return true;
        }
        if (support != LodSupport.IMPOSTOR) {
            return true;
        }
        if (importantVisualLayers && preserveImportantVisualLayers) {
            return true;
        }
        if (sheep && preserveSheepWool) {
            return true;
        }
        // Player layers are kept only at REDUCED, never at IMPOSTOR or FAR_IMPOSTOR.
        return player && tier == LodTier.REDUCED && preservePlayerLayersAtReduced;
    }
}
