/*
 * Atlas texture coordinates of one slot, inset by half a texel, plus its capture projection.
 */
package dev.alrator.entitylod.client.runtime;

import dev.alrator.entitylod.runtime.ImpostorProjection;

public record ImpostorSprite(
        float minU,
        float minV,
        float maxU,
        float maxV,
        ImpostorProjection projection
) {
}
