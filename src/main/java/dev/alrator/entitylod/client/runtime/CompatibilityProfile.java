/*
 * Records which of seven mods the loader reports as present, and turns them into a short status
 * label.
 */
package dev.alrator.entitylod.client.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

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
     * Checks the loader's mod-id test once per call. The result is a snapshot and does not follow
     * later changes.
     */
    public static CompatibilityProfile detect(Predicate<String> modLoaded) {
        // All the components are booleans, so the test order must match the record's component
        // order; a swapped id would still compile.
        return new CompatibilityProfile(
                modLoaded.test("sodium"),
                modLoaded.test("iris"),
                modLoaded.test("voxy"),
                modLoaded.test("nvidium"),
                modLoaded.test("entityculling"),
                modLoaded.test("moreculling"),
                modLoaded.test("immediatelyfast")
        );
    }

    public String compactLabel() {
        List<String> active = new ArrayList<>();
        add(active, sodium, "S");
        add(active, iris, "I");
        add(active, voxy, "V");
        add(active, nvidium, "N");
        add(active, entityCulling, "EC");
        add(active, moreCulling, "MC");
        add(active, immediatelyFast, "IF");
        // Labels keep the fixed order of the add calls and are joined with spaces. For example,
        // sodium plus iris gives "S I", and no mods gives "Vanilla".
        return active.isEmpty() ? "Vanilla" : String.join(" ", active);
    }

    private static void add(List<String> active, boolean enabled, String label) {
        if (enabled) {
            active.add(label);
        }
    }
}
