/*
 * Checks with JUnit the pure rules behind entity LOD: tier choice, the adaptive scale governor,
 * frame-time and benchmark statistics, distance overrides, impostor geometry, render policies, a
 * lazily created resource and the compatibility label. Each test builds fresh objects. Some tests
 * then change a shared config between calls to see how the engine or governor reacts. Governor
 * timestamps are passed in explicitly, so no result depends on the real clock.
 */
package dev.alrator.entitylod.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrator.entitylod.api.LodSupport;
import dev.alrator.entitylod.api.LodTier;
import dev.alrator.entitylod.client.runtime.CompatibilityProfile;
import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.config.LodMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LodRulesTest {
    /**
     * Nanoseconds in one second. Frame durations and timestamps given to the governor are both in
     * nanoseconds, so 40_000_000L is a 40 ms frame.
     */
    private static final long SECOND = 1_000_000_000L;

    @Test
    void tiersFollowDistanceSupportAndForcedDetail() {
        EntityLodConfig config = new EntityLodConfig();
        LodDecisionEngine engine = new LodDecisionEngine(config, new AdaptiveLodGovernor(config));
        // The default bounds are inclusive: 24.0 stays full and 24.1 drops to reduced, 96.0 stays
        // impostor and 96.1 goes far. Reduced-only support caps at reduced, while force-full or
        // the forced flag keep full at any distance.
        assertEquals(LodTier.FULL, engine.decide(24.0, LodSupport.IMPOSTOR, false));
        assertEquals(LodTier.REDUCED, engine.decide(24.1, LodSupport.IMPOSTOR, false));
        assertEquals(LodTier.IMPOSTOR, engine.decide(96.0, LodSupport.IMPOSTOR, false));
        assertEquals(LodTier.FAR_IMPOSTOR, engine.decide(96.1, LodSupport.IMPOSTOR, false));
        assertEquals(LodTier.REDUCED, engine.decide(500.0, LodSupport.REDUCED_ONLY, false));
        assertEquals(LodTier.FULL, engine.decide(500.0, LodSupport.FORCE_FULL, false));
        assertEquals(LodTier.FULL, engine.decide(500.0, LodSupport.IMPOSTOR, true));
        // Inconsistent settings keep the tiers ordered, and full never drops under the minimum.
        config.fullDistance = 8.0;
        // The results show 16.0 still full and 16.1 already far impostor, so the full limit of 8
        // is raised to 16 and the reduced and impostor bands are never reached.
        config.reducedDistance = 4.0;
        config.impostorDistance = 2.0;
        assertEquals(LodTier.FULL, engine.decide(16.0, LodSupport.IMPOSTOR, false));
        assertEquals(LodTier.FAR_IMPOSTOR, engine.decide(16.1, LodSupport.IMPOSTOR, false));
        config.enabled = false;
        assertEquals(LodTier.FULL, engine.decide(500.0, LodSupport.IMPOSTOR, false));
    }

    @Test
    void governorStepsWithinBoundsAfterIntervalAndCooldown() {
        EntityLodConfig config = new EntityLodConfig();
        AdaptiveLodGovernor governor = new AdaptiveLodGovernor(config);
        long now = 100 * SECOND;
        // The first frame seeds the average at exactly 40 ms and already steps the scale down to
        // 0.95.
        governor.recordFrame(40_000_000L, now);
        assertEquals(0.95, governor.scale(), 1e-9);
        assertEquals(40.0, governor.frameTimeEwmaMillis(), 1e-9);
        governor.recordFrame(40_000_000L, now + SECOND / 2);
        assertEquals(0.95, governor.scale(), 1e-9, "cooldown of one second holds the scale");
        // One second on, the cooldown has passed. The average becomes 38, which is 0.9 × 40 + 0.1
        // × 20, so each frame weighs a tenth. That average still counts as slow and takes off
        // another 0.05.
        governor.recordFrame(20_000_000L, now + SECOND);
        assertEquals(0.90, governor.scale(), 1e-9);
        assertEquals(38.0, governor.frameTimeEwmaMillis(), 1e-9);
        // Thirty-eight more steps of 0.05 from 0.90 would reach −1.0, so 0.55 is the lower bound.
        for (int step = 2; step < 40; step++) {
            governor.recordFrame(40_000_000L, now + step * SECOND);
        }
        assertEquals(0.55, governor.scale(), 1e-9);
        config.mode = LodMode.FIXED;
        governor.recordFrame(40_000_000L, now + 50 * SECOND);
        assertEquals(1.0, governor.scale(), 1e-9);
        // A fast frame rate raises the scale up to its maximum.
        config.mode = LodMode.ADAPTIVE;
        // This governor reads the same config object, switched back to adaptive.
        AdaptiveLodGovernor fast = new AdaptiveLodGovernor(config);
        for (int step = 0; step < 10; step++) {
            fast.recordFrame(1_000_000L, now + step * SECOND);
        }
        assertEquals(1.25, fast.scale(), 1e-9);
    }

    @Test
    void frameWindowAndBenchmarkGains() {
        FrameTimeWindow window = new FrameTimeWindow(3);
        assertEquals(0, window.snapshot().samples());
        // With room for three, the window keeps 20, 30 and 40: their average is 30 ms, and the
        // slowest, 40 ms, gives 25 fps as the one-percent low.
        for (double millis : new double[] {10.0, 0.0, Double.NaN, 20.0, 30.0, 40.0}) {
            window.add(millis);
        }
        FrameStats stats = window.snapshot();
        assertEquals(3, stats.samples());
        assertEquals(30.0, stats.averageFrameMillis(), 1e-9);
        assertEquals(25.0, stats.onePercentLowFps(), 1e-9);
        // Shrinking to two keeps the newest, 30 and 40, for 35; adding 50 pushes out 30, giving
        // 45.
        window.resize(2);
        assertEquals(35.0, window.snapshot().averageFrameMillis(), 1e-9);
        window.add(50.0);
        assertEquals(45.0, window.snapshot().averageFrameMillis(), 1e-9);
        assertThrows(IllegalArgumentException.class, () -> window.resize(0));

        BenchmarkTracker tracker = new BenchmarkTracker(120);
        tracker.record(10.0, true);
        assertFalse(tracker.snapshot().comparisonReady());
        assertEquals(0.0, tracker.snapshot().averageFpsGainPercent());
        // Taking the values as frame milliseconds, 10 ms enabled is 100 fps and 11 ms disabled is
        // about 90.9 fps. That is a ratio of 1.10, the 10 percent gain. Until both sides have a
        // sample, no comparison is made and gains read 0.
        tracker.record(11.0, false);
        BenchmarkSnapshot snapshot = tracker.snapshot();
        assertTrue(snapshot.comparisonReady());
        assertEquals(10.0, snapshot.averageFpsGainPercent(), 1e-9);
        assertEquals(10.0, snapshot.onePercentLowGainPercent(), 1e-9);
        tracker.clear();
        assertEquals(0, tracker.snapshot().enabled().samples());
    }

    @Test
    void distanceOverridesParseClampAndSkipBadEntries() {
        // Only zombie, cow and bat survive. Cow's 5000 is clamped to 2048 and bat's 1 is raised to
        // 16. The later cow=NaN does not replace the earlier value. A bare word, a blank id, a
        // non-number and a double equals sign are skipped, so pig falls back to the given 7.
        EntityDistanceOverrides overrides = EntityDistanceOverrides.parse(
                "minecraft:zombie=64, minecraft:cow=5000,bad, =4, minecraft:pig=abc, minecraft:bat=1, minecraft:cow=NaN, a=b=c");
        assertEquals(64.0, overrides.resolve("minecraft:zombie", 1.0));
        assertEquals(2048.0, overrides.resolve("minecraft:cow", 1.0));
        assertEquals(16.0, overrides.resolve("minecraft:bat", 1.0));
        assertEquals(7.0, overrides.resolve("minecraft:pig", 7.0));
        assertEquals(3, overrides.size());
        assertEquals(0, EntityDistanceOverrides.parse(null).size());
    }

    @Test
    void impostorAnglesProjectionAndTransition() {
        // The second angle of 360 acts like 0, so 90 lands in bucket 6. Both 170 and 180 share
        // bucket 0, and yaw 0 is bucket 4.
        assertEquals(0, ImpostorAngleSelector.bucket(170.0F, 0.0F, 8));
        assertEquals(4, ImpostorAngleSelector.bucket(0.0F, 0.0F, 8));
        assertEquals(0, ImpostorAngleSelector.bucket(180.0F, 0.0F, 8));
        assertEquals(6, ImpostorAngleSelector.bucket(90.0F, 360.0F, 8));
        // Capture angles match the buckets above: bucket 0 is π, yaw 180 in radians, and bucket 6
        // is π/2, yaw 90.
        assertEquals((float) Math.PI, ImpostorAngleSelector.captureRadians(0, 8), 1e-6);
        assertEquals((float) (Math.PI / 2), ImpostorAngleSelector.captureRadians(6, 8), 1e-5);

        // Reading 4 as padding per side, (64 − 2 × 4) / 2 units wide gives 28 pixels per unit. The
        // 64-pixel tile then spans 64 / 28 ≈ 2.29 units each way, centred on x 0 and y 0.5.
        ImpostorProjection projection = ImpostorProjection.fit(-1.0F, 0.0F, 1.0F, 1.0F, 64, 4.0F);
        assertEquals(28.0F, projection.pixelsPerWorldUnit(), 1e-5);
        assertEquals(64.0F / 28.0F, projection.quadWidth(), 1e-5);
        assertEquals(64.0F / 28.0F, projection.quadHeight(), 1e-5);
        assertEquals(0.0F, projection.quadLeft() + projection.quadRight(), 1e-5);
        assertEquals(0.5F, (projection.quadBottom() + projection.quadTop()) / 2.0F, 1e-5);

        // Progress is (distance − start) / width, clamped to 0..1: 36 is 4 of 8 past 32, so 0.5. A
        // zero width turns it into a step that reads 1 from 32 on.
        assertEquals(0.0, ImpostorTransition.progress(31.0, 32.0, 8.0));
        assertEquals(0.5, ImpostorTransition.progress(36.0, 32.0, 8.0), 1e-9);
        assertEquals(1.0, ImpostorTransition.progress(50.0, 32.0, 8.0));
        assertEquals(1.0, ImpostorTransition.progress(32.0, 32.0, 0.0));
        assertEquals(0.0, ImpostorTransition.progress(31.9, 32.0, 0.0));

        assertEquals(90.0F, BillboardOrientation.viewerYaw(60.0, 0.0, 0.0, 0.0, 0.0F), 1e-4);
        assertEquals(-170.0F, BillboardOrientation.viewerYaw(0.0, 0.0, 0.0, 0.0, 10.0F), 1e-4);
        // −100 relative to 90 is −190, which wraps to 170.
        assertEquals(170.0F, BillboardOrientation.relativeBodyYaw(-100.0F, 90.0F), 1e-4);
    }

    @Test
    void layerAnd2dPolicies() {
        assertTrue(LayerPolicy.shouldRender(true, false, LodTier.IMPOSTOR, LodSupport.IMPOSTOR, false, false, false, true, true, true));
        assertTrue(LayerPolicy.shouldRender(true, true, LodTier.FULL, LodSupport.IMPOSTOR, false, false, false, true, true, true));
        assertTrue(LayerPolicy.shouldRender(true, true, LodTier.IMPOSTOR, LodSupport.REDUCED_ONLY, false, false, false, true, true, true));
        assertFalse(LayerPolicy.shouldRender(true, true, LodTier.IMPOSTOR, LodSupport.IMPOSTOR, false, false, false, true, true, true));
        assertTrue(LayerPolicy.shouldRender(true, true, LodTier.IMPOSTOR, LodSupport.IMPOSTOR, false, true, false, true, true, true));
        assertFalse(LayerPolicy.shouldRender(true, true, LodTier.IMPOSTOR, LodSupport.IMPOSTOR, false, true, false, true, false, true));
        assertTrue(LayerPolicy.shouldRender(true, true, LodTier.IMPOSTOR, LodSupport.IMPOSTOR, false, false, true, true, true, true));
        assertTrue(LayerPolicy.shouldRender(true, true, LodTier.REDUCED, LodSupport.IMPOSTOR, true, false, false, true, true, true));
        assertFalse(LayerPolicy.shouldRender(true, true, LodTier.IMPOSTOR, LodSupport.IMPOSTOR, true, false, false, true, true, true));

        // Distance is passed squared: exactly 32 × 32 at a limit of 32 renders, one less does not.
        // A full tier or either false flag refuses.
        assertTrue(Entity2dPolicy.shouldRender(true, true, true, LodTier.IMPOSTOR, 32.0 * 32.0, 32.0));
        assertFalse(Entity2dPolicy.shouldRender(true, true, true, LodTier.IMPOSTOR, 32.0 * 32.0 - 1.0, 32.0));
        assertFalse(Entity2dPolicy.shouldRender(true, true, true, LodTier.FULL, 1e6, 32.0));
        assertFalse(Entity2dPolicy.shouldRender(true, true, false, LodTier.IMPOSTOR, 1e6, 32.0));
        assertFalse(Entity2dPolicy.shouldRender(true, false, true, LodTier.IMPOSTOR, 1e6, 32.0));

        assertTrue(ImportantVisualLayerPolicy.hasImportantLayers(false, false, false, true));
        assertFalse(ImportantVisualLayerPolicy.hasImportantLayers(false, false, false, false));
        assertFalse(ImportantVisualLayerPolicy.quadAllowed(true, true));
        assertTrue(ImportantVisualLayerPolicy.quadAllowed(false, true));
    }

    @Test
    void deferredResourceIsCreatedOnceAndDisposedOnce() {
        List<String> disposed = new ArrayList<>();
        int[] created = new int[1];
        DeferredResource<String> resource = new DeferredResource<>(() -> "value" + ++created[0], disposed::add);
        assertNull(resource.currentOrNull());
        assertEquals("value1", resource.getOrCreateOrNull());
        assertSame(resource.getOrCreateOrNull(), resource.currentOrNull());
        // reset disposes the current value, and the next get builds a new one from the factory.
        resource.reset();
        assertEquals(List.of("value1"), disposed);
        assertEquals("value2", resource.getOrCreateOrNull());
        resource.close();
        // The second close disposes nothing more, and a closed holder returns null instead of
        // creating.
        resource.close();
        assertEquals(List.of("value1", "value2"), disposed);
        assertNull(resource.getOrCreateOrNull());
        assertTrue(resource.isClosed());
        DeferredResource<String> failing = new DeferredResource<>(() -> null, disposed::add);
        assertThrows(NullPointerException.class, failing::getOrCreateOrNull);
    }

    @Test
    void compatibilityLabelFollowsFixedOrder() {
        assertEquals("Vanilla", CompatibilityProfile.detect(id -> false).compactLabel());
        // Set.of has no fixed iteration order, so the order S I EC IF comes from detect itself.
        Set<String> loaded = Set.of("iris", "sodium", "immediatelyfast", "entityculling");
        assertEquals("S I EC IF", CompatibilityProfile.detect(loaded::contains).compactLabel());
    }
}
