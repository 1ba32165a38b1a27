/*
 * Turns frame times into a smoothed average and, in adaptive mode, lowers a distance scale when
 * frames run slower than the target and raises it when they run faster. recordFrame updates the
 * average on every call. It changes the scale at most once per evaluation interval and never
 * within the cooldown after the last change. LodDecisionEngine reads the scale.
 */
package dev.alrator.entitylod.runtime;

import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.config.LodMode;

public final class AdaptiveLodGovernor {
    private static final double MINIMUM_SCALE = 0.55D;
    private static final double MAXIMUM_SCALE = 1.25D;
    private static final double SCALE_STEP = 0.05D;
    private final EntityLodConfig config;
    private double scale = 1.0D;
    private double frameTimeEwmaMillis;
    private long lastEvaluationNanos;
    private long lastTransitionNanos;

    public AdaptiveLodGovernor(EntityLodConfig config) {
        this.config = config;
    }

    public void recordFrame(long frameNanos, long nowNanos) {
        double frameMillis = frameNanos / 1_000_000.0D;
        // The first sample seeds the average directly so it does not climb up from zero; later
        // samples get weight 0.1, e.g. an average of 20 ms and a 10 ms frame give 19 ms.
        frameTimeEwmaMillis = frameTimeEwmaMillis == 0.0D
            ? frameMillis
            : frameTimeEwmaMillis * 0.9D + frameMillis * 0.1D;
        if (config.mode != LodMode.ADAPTIVE) {
            // Outside adaptive mode the scale is pinned to neutral, so leaving adaptive mode at
            // once restores the configured distances.
            scale = 1.0D;
            return;
        }
        long evaluationInterval = (long) config.adaptiveEvaluationMillis * 1_000_000L;
        long transitionCooldown = (long) config.transitionCooldownMillis * 1_000_000L;
        if (nowNanos - lastEvaluationNanos < evaluationInterval
            || nowNanos - lastTransitionNanos < transitionCooldown) {
            return;
        }
        lastEvaluationNanos = nowNanos;
        // Example: 60 fps target gives about 16.67 ms; with deadband 0.1 the scale holds while the
        // average stays between roughly 15.0 and 18.33 ms.
        double targetMillis = 1_000.0D / config.targetFps;
        double lowerBound = targetMillis * (1.0D - config.adaptiveDeadband);
        double upperBound = targetMillis * (1.0D + config.adaptiveDeadband);
        double nextScale = scale;
        if (frameTimeEwmaMillis > upperBound) {
            // Steps of 0.05 are clamped to [0.55, 1.25]; at a bound nextScale equals scale, so no
            // transition is recorded and the cooldown does not restart.
            nextScale = Math.max(MINIMUM_SCALE, scale - SCALE_STEP);
        } else if (frameTimeEwmaMillis < lowerBound) {
            nextScale = Math.min(MAXIMUM_SCALE, scale + SCALE_STEP);
        }
        if (nextScale != scale) {
            scale = nextScale;
            lastTransitionNanos = nowNanos;
        }
    }

    public double scale() {
        return scale;
    }

    public double frameTimeEwmaMillis() {
        return frameTimeEwmaMillis;
    }
}
