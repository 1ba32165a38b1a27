/*
 * Holds per-frame counters for LOD tiers, cache hits and misses, suppressed layers, fallbacks, 2D
 * entities and quad impostors. beginExtractionFrame zeroes all of them. The 2D and quad counts are
 * first copied into previous fields, and their getters report the larger of the two values.
 */
package dev.alrator.entitylod.client.runtime;

import dev.alrator.entitylod.api.LodTier;

public final class AlraTorMetrics {
    private int full;
    private int reduced;
    private int impostor;
    private int farImpostor;
    private int cacheHits;
    private int cacheMisses;
    private int suppressedLayers;
    private int compatibilityFallbacks;
    private int entity2d;
    private int quadImpostors;
    private int previousEntity2d;
    private int previousQuadImpostors;
    /**
     * Not touched by beginExtractionFrame; it keeps the last value passed to setRenderFrameMillis.
     */
    private double renderFrameMillis;

    public void beginExtractionFrame() {
        // Copying must come before zeroing, or the previous values would always be 0.
        previousEntity2d = entity2d;
        previousQuadImpostors = quadImpostors;
        full = reduced = impostor = farImpostor = 0;
        cacheHits = cacheMisses = suppressedLayers = compatibilityFallbacks = 0;
        entity2d = quadImpostors = 0;
    }

    public void recordTier(LodTier tier) {
        // There is no default branch, so a null tier throws NullPointerException from the switch.
        switch (tier) {
            case FULL -> full++;
            case REDUCED -> reduced++;
            case IMPOSTOR -> impostor++;
            case FAR_IMPOSTOR -> farImpostor++;
        }
    }

    public void recordCacheHit() { cacheHits++; }
    public void recordCacheMiss() { cacheMisses++; }
    public void recordSuppressedLayers() { suppressedLayers++; }
    public void recordCompatibilityFallback() { compatibilityFallbacks++; }
    public void recordEntity2d() { entity2d++; }
    public void recordQuadImpostor() { quadImpostors++; }

    public int full() { return full; }
    public int reduced() { return reduced; }
    public int impostor() { return impostor; }
    public int farImpostor() { return farImpostor; }
    public int cacheHits() { return cacheHits; }
    public int cacheMisses() { return cacheMisses; }
    public int suppressedLayers() { return suppressedLayers; }
    public int compatibilityFallbacks() { return compatibilityFallbacks; }
    /**
     * The last frame's count still shows while the current frame is filling up. For example, with
     * 12 last frame and 3 so far, this returns 12.
     */
    public int entity2d() { return Math.max(entity2d, previousEntity2d); }
    public int quadImpostors() { return Math.max(quadImpostors, previousQuadImpostors); }

    public double renderFrameMillis() { return renderFrameMillis; }

    public void setRenderFrameMillis(double millis) { renderFrameMillis = millis; }
}
