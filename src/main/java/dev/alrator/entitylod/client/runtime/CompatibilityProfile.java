package dev.alrator.entitylod.client.runtime;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public record CompatibilityProfile(
        boolean sodium,
        boolean iris,
        boolean voxy,
        boolean nvidium,
        boolean entityCulling,
        boolean moreCulling,
        boolean immediatelyFast
) {
    /**
     * Checks the loader by mod id once per call. The result is a snapshot and does not follow
     * later changes.
     */
    public static CompatibilityProfile detect(FabricLoader loader) {
        return new CompatibilityProfile(
                loader.isModLoaded("sodium"),
                loader.isModLoaded("iris"),
                loader.isModLoaded("voxy"),
                loader.isModLoaded("nvidium"),
                loader.isModLoaded("entityculling"),
                loader.isModLoaded("moreculling"),
                loader.isModLoaded("immediatelyfast")
        );
    }

    /**
     * Letters follow a fixed order. For example, sodium plus iris gives "S I", and no detected
     * mods gives "Vanilla".
     */
    public String compactLabel() {
        List<String> active = new ArrayList<>();
        add(active, sodium, "S");
        add(active, iris, "I");
        add(active, voxy, "V");
        add(active, nvidium, "N");
        add(active, entityCulling, "EC");
        add(active, moreCulling, "MC");
        add(active, immediatelyFast, "IF");
        return active.isEmpty() ? "Vanilla" : String.join(" ", active);
    }

    private static void add(List<String> active, boolean enabled, String label) {
        if (enabled) {
            active.add(label);
        }
    }
}
