package dev.alrator.entitylod.runtime;

/** Detects and permits visual layers that simplified model LOD may choose to retain. */
public final class ImportantVisualLayerPolicy {
    private ImportantVisualLayerPolicy() {
    }

    public static boolean hasImportantLayers(
        boolean villager,
        boolean headItem,
        boolean armor,
        boolean heldItem
    ) {
        // Any one of these is enough to count as important.
        return villager || headItem || armor || heldItem;
    }

    public static boolean quadAllowed(
        boolean preserveImportantVisualLayers,
        boolean importantVisualLayers
    ) {
        // The quad is blocked only when preservation is on and the entity has important layers.
        return !preserveImportantVisualLayers || !importantVisualLayers;
    }
}
