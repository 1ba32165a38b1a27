/*
 * Named bundles of settings that overwrite fields of an EntityLodConfig when applied. CUSTOM only
 * records itself and changes nothing else. Each other preset sets the mode, turns on six
 * entity-group flags, and writes the four LOD distances and the eight 2D distances. Those
 * distances are farthest in QUALITY and nearest in PERFORMANCE.
 */
package dev.alrator.entitylod.config;

public enum LodPreset {
    QUALITY,
    BALANCED,
    PERFORMANCE,
    CUSTOM;

    /**
     * The preset field is written first, so even CUSTOM marks the config. apply does not call
     * validate; every value the presets write already lies inside validate's ranges.
     */
    public void apply(EntityLodConfig config) {
        config.preset = this;
        switch (this) {
            case QUALITY -> applyQuality(config);
            case BALANCED -> applyBalanced(config);
            case PERFORMANCE -> applyPerformance(config);
            case CUSTOM -> { }
        }
    }

    private static void applyQuality(EntityLodConfig config) {
        config.mode = LodMode.ADAPTIVE;
        enableAllMobGroups(config);
        config.minimumFullDistance = 24.0;
        config.fullDistance = 32.0;
        config.reducedDistance = 72.0;
        config.impostorDistance = 144.0;
        setEntity2dDistances(config, 64.0, 64.0, 72.0, 48.0, 48.0, 72.0, 48.0, 80.0);
    }

    private static void applyBalanced(EntityLodConfig config) {
        config.mode = LodMode.ADAPTIVE;
        enableAllMobGroups(config);
        config.minimumFullDistance = 16.0;
        config.fullDistance = 24.0;
        config.reducedDistance = 48.0;
        config.impostorDistance = 96.0;
        setEntity2dDistances(config, 32.0, 32.0, 40.0, 24.0, 24.0, 40.0, 24.0, 48.0);
    }

    /**
     * PERFORMANCE is the only preset that selects FIXED mode, and it sets every 2D distance to
     * 5.0.
     */
    private static void applyPerformance(EntityLodConfig config) {
        config.mode = LodMode.FIXED;
        enableAllMobGroups(config);
        config.minimumFullDistance = 4.0;
        config.fullDistance = 4.0;
        config.reducedDistance = 20.0;
        config.impostorDistance = 48.0;
        setEntity2dDistances(config, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0);
    }

    /**
     * Argument order is global, passive, hostile, ambient, water, villagers, armor stands, misc.
     */
    private static void setEntity2dDistances(
            EntityLodConfig config,
            double global,
            double passive,
            double hostile,
            double ambient,
            double water,
            double villagers,
            double armorStands,
            double miscellaneous
    ) {
        config.entity2dDistance = global;
        config.entity2dPassiveDistance = passive;
        config.entity2dHostileDistance = hostile;
        config.entity2dAmbientDistance = ambient;
        config.entity2dWaterDistance = water;
        config.entity2dVillagerDistance = villagers;
        config.entity2dArmorStandDistance = armorStands;
        config.entity2dMiscDistance = miscellaneous;
    }

    /**
     * Armor stands and the master entity2dEnabled flag are left unchanged.
     */
    private static void enableAllMobGroups(EntityLodConfig config) {
        config.entity2dPassiveMobs = true;
        config.entity2dHostileMobs = true;
        config.entity2dAmbientMobs = true;
        config.entity2dWaterMobs = true;
        config.entity2dVillagers = true;
        config.entity2dMiscEntities = true;
    }
}
