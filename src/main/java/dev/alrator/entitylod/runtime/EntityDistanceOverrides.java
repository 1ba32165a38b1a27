/*
 * Builds a lookup from a comma-separated list of id=distance pairs. The lookup answers with the
 * configured distance for an id, or with the caller's fallback. Malformed entries are skipped
 * instead of failing the whole parse.
 */
package dev.alrator.entitylod.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable parser for user-configured per-entity LOD distances.
 */
public final class EntityDistanceOverrides {
    private final Map<String, Double> values;

    private EntityDistanceOverrides(Map<String, Double> values) {
        // Map.copyOf stores an unmodifiable copy, so an instance cannot change after parsing.
        this.values = Map.copyOf(values);
    }

    public static EntityDistanceOverrides parse(String input) {
        Map<String, Double> parsed = new LinkedHashMap<>();
        if (input == null || input.isBlank()) {
            return new EntityDistanceOverrides(parsed);
        }
        for (String entry : input.split(",")) {
            // A limit of 2 leaves any further '=' in the value, which then fails to parse and is
            // skipped; ids are trimmed but not otherwise normalized.
            String[] pair = entry.trim().split("=", 2);
            if (pair.length != 2 || pair[0].isBlank()) {
                continue;
            }
            try {
                double distance = Double.parseDouble(pair[1].trim());
                if (Double.isFinite(distance)) {
                    // Distances are clamped to [16, 2048], e.g. 5 becomes 16 and 5000 becomes
                    // 2048. NaN and infinities are dropped, and for a repeated id the last value
                    // wins.
                    parsed.put(pair[0].trim(), Math.max(16.0D, Math.min(2048.0D, distance)));
                }
            } catch (NumberFormatException ignored) {
                // Invalid entries are skipped.
            }
        }
        return new EntityDistanceOverrides(parsed);
    }

    public double resolve(String entityId, double fallback) {
        return values.getOrDefault(entityId, fallback);
    }

    public int size() {
        return values.size();
    }
}
