/*
 * Holds the mod's user settings as public mutable fields with defaults. validate repairs the
 * object in place: it applies migrations for older schema versions, stamps the current version,
 * and forces each numeric setting into its legal range or set of choices.
 */
package dev.alrator.entitylod.config;

public final class EntityLodConfig {
    /**
     * Version 9 is current; validate compares lower stored values to decide which migrations to
     * run.
     */
    public int schemaVersion = 9;
    public boolean enabled = true;
    public LodMode mode = LodMode.ADAPTIVE;
    public LodPreset preset = LodPreset.CUSTOM;
    public int targetFps = 60;

    public double fullDistance = 24.0;
    public double reducedDistance = 48.0;
    public double impostorDistance = 96.0;
    public double minimumFullDistance = 16.0;
    public double adaptiveDeadband = 0.10;
    public int adaptiveEvaluationMillis = 500;
    public int transitionCooldownMillis = 1000;

    public int cacheBudgetMegabytes = 256;
    public int captureBudgetMicros = 750;
    public int benchmarkWindowFrames = 600;

    public int reducedUpdateHz = 20;
    public int impostorUpdateHz = 10;
    public int farImpostorUpdateHz = 4;
    public boolean simplifiedModelLod = true;
    public boolean preservePlayerLayersAtReduced = true;
    public boolean preserveSheepWool = true;
    public boolean preserveImportantVisualLayers = true;
    public boolean debugHud = false;
    public boolean entity2dEnabled = true;
    public double entity2dDistance = 32.0;
    public double entity2dThickness = 0.01;
    public double entity2dTransitionDistance = 8.0;
    public boolean entity2dFaceCamera = true;
    public boolean entity2dVanillaOnly = true;
    public boolean entity2dPerGroupDistances = true;
    public boolean quadImpostorsEnabled = true;
    public boolean quadImpostorsWithShaders = false;
    public boolean impostorCastShadows = false;
    public int impostorAtlasSize = 1024;
    public int impostorResolution = 64;
    public int impostorAngleCount = 8;
    public int impostorAnimationFrames = 2;
    public String entity2dEntityOverrides = "";
    public boolean entity2dSuppressLayers = true;
    public boolean entity2dSuppressShadows = true;
    public boolean entity2dSuppressNameTags = true;

    public boolean entity2dPassiveMobs = true;
    public double entity2dPassiveDistance = 32.0;
    public boolean entity2dHostileMobs = true;
    public double entity2dHostileDistance = 40.0;
    public boolean entity2dAmbientMobs = true;
    public double entity2dAmbientDistance = 24.0;
    public boolean entity2dWaterMobs = true;
    public double entity2dWaterDistance = 24.0;
    public boolean entity2dVillagers = true;
    public double entity2dVillagerDistance = 40.0;
    public boolean entity2dArmorStands = true;
    public double entity2dArmorStandDistance = 24.0;
    public boolean entity2dMiscEntities = true;
    public double entity2dMiscDistance = 48.0;

    public void validate() {
        // The migrations test the version as loaded, before it is overwritten. A version 4 file
        // passes all three checks, though the first only changes a distance that is exactly 96.
        if (schemaVersion < 5 && entity2dDistance == 96.0) entity2dDistance = 32.0;
        if (schemaVersion < 7) preset = LodPreset.CUSTOM;
        if (schemaVersion < 8) entity2dMiscEntities = true;
        schemaVersion = 9;
        targetFps = clamp(targetFps, 20, 240);
        // finiteOr swaps NaN or infinity for the field's default before clamping, where clamp
        // alone would give the minimum of 0.
        minimumFullDistance = clamp(finiteOr(minimumFullDistance, 16.0), 0.0, 2048.0);
        fullDistance = clamp(finiteOr(fullDistance, 24.0), 0.0, 2048.0);
        reducedDistance = clamp(finiteOr(reducedDistance, 48.0), 0.0, 2048.0);
        impostorDistance = clamp(finiteOr(impostorDistance, 96.0), 0.0, 2048.0);
        entity2dDistance = clampEntity2dDistance(entity2dDistance);
        entity2dPassiveDistance = clampEntity2dDistance(entity2dPassiveDistance);
        entity2dHostileDistance = clampEntity2dDistance(entity2dHostileDistance);
        entity2dAmbientDistance = clampEntity2dDistance(entity2dAmbientDistance);
        entity2dWaterDistance = clampEntity2dDistance(entity2dWaterDistance);
        entity2dVillagerDistance = clampEntity2dDistance(entity2dVillagerDistance);
        entity2dArmorStandDistance = clampEntity2dDistance(entity2dArmorStandDistance);
        entity2dMiscDistance = clampEntity2dDistance(entity2dMiscDistance);
        // Thickness and transition distance get no finiteOr, so a non-finite value here becomes
        // the range minimum.
        entity2dThickness = clamp(entity2dThickness, 0.005, 0.25);
        entity2dTransitionDistance = clamp(entity2dTransitionDistance, 0.0, 64.0);
        impostorAtlasSize = clampChoice(impostorAtlasSize, 256, 512, 1024, 2048);
        impostorResolution = clampChoice(impostorResolution, 32, 64, 128, 256);
        impostorResolution = Math.min(impostorResolution, impostorAtlasSize);
        // Snaps to the nearest allowed value. A count of 6 is equally far from 4 and 8 and keeps
        // 4, the earlier choice.
        impostorAngleCount = clampChoice(impostorAngleCount, 1, 2, 4, 8, 16);
        impostorAnimationFrames = clampChoice(impostorAnimationFrames, 1, 2, 4, 8);
        if (entity2dEntityOverrides == null) entity2dEntityOverrides = "";
        adaptiveDeadband = clamp(adaptiveDeadband, 0.02, 0.50);
        adaptiveEvaluationMillis = clamp(adaptiveEvaluationMillis, 100, 5000);
        transitionCooldownMillis = clamp(transitionCooldownMillis, 250, 10000);
        cacheBudgetMegabytes = clamp(cacheBudgetMegabytes, 32, 2048);
        captureBudgetMicros = clamp(captureBudgetMicros, 100, 5000);
        benchmarkWindowFrames = clamp(benchmarkWindowFrames, 120, 3600);
        reducedUpdateHz = clamp(reducedUpdateHz, 1, 60);
        // The rates are chained so that far ≤ impostor ≤ reduced. With reduced 5 and impostor 10,
        // impostor becomes 5 and far is capped at 5.
        impostorUpdateHz = clamp(impostorUpdateHz, 1, reducedUpdateHz);
        farImpostorUpdateHz = clamp(farImpostorUpdateHz, 1, impostorUpdateHz);
        // Null mode or preset is replaced with the defaults, so later code never sees a null enum.
        if (mode == null) mode = LodMode.ADAPTIVE;
        if (preset == null) preset = LodPreset.CUSTOM;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double clamp(double value, double minimum, double maximum) {
        // A non-finite value returns the minimum; the int overload has no such case.
        if (!Double.isFinite(value)) return minimum;
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    private static double clampEntity2dDistance(double value) {
        return clamp(value, 1.0, 2048.0);
    }

    /**
     * Returns the choice nearest to value, with ties going to the earlier-listed choice because
     * only a strictly smaller distance replaces the current pick. For 100 against 32, 64, 128, 256
     * it returns 128 (28 away, versus 36 for 64).
     */
    private static int clampChoice(int value, int... choices) {
        int closest = choices[0];
        for (int choice : choices) {
            if (Math.abs(choice - value) < Math.abs(closest - value)) closest = choice;
        }
        return closest;
    }
}
