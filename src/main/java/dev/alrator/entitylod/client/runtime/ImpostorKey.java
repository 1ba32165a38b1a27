/*
 * Identifies one cached impostor image; records with equal fields map to the same atlas entry.
 */
package dev.alrator.entitylod.client.runtime;

import net.minecraft.resources.Identifier;

public record ImpostorKey(
        Identifier entityType,
        Identifier texture,
        String modelClass,
        long appearanceKey,
        int angle,
        int animationFrame,
        boolean baby
) {
}
