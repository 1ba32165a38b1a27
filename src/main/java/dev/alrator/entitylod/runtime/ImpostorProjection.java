/*
 * fit scales the bounds uniformly so their larger side fills the texture minus padding on each
 * edge. It centers them and expresses the square texture's edges in the bounds' units for the
 * quad.
 */
package dev.alrator.entitylod.runtime;

/** Orthographic quad bounds fitted to a square capture texture. */
public record ImpostorProjection(
    float quadLeft,
    float quadBottom,
    float quadRight,
    float quadTop,
    float pixelsPerWorldUnit
) {
    public static ImpostorProjection fit(
        float minX,
        float minY,
        float maxX,
        float maxY,
        int resolution,
        float padding
    ) {
        // Spans are floored at 0.001 so degenerate bounds do not divide by zero.
        float spanX = Math.max(0.001F, maxX - minX);
        float spanY = Math.max(0.001F, maxY - minY);
        // Example: resolution 64, padding 4, bounds 1 wide and 2 tall give 28 pixels per unit, so
        // the taller side spans 56 pixels.
        float scale = (resolution - padding * 2.0F) / Math.max(spanX, spanY);
        float offsetX = (resolution - spanX * scale) * 0.5F - minX * scale;
        float offsetY = (resolution - spanY * scale) * 0.5F - minY * scale;
        // Continuing the example with minX and minY at 0, projectedBottom is 60, and the quad runs
        // from about -0.64 to 1.64 across and -0.14 to 2.14 up: a 64/28-unit square.
        float projectedBottom = maxY * scale + offsetY;

        // The quad covers the whole square texture, expressed in world units.
        return new ImpostorProjection(
            -offsetX / scale,
            (projectedBottom - resolution) / scale,
            (resolution - offsetX) / scale,
            projectedBottom / scale,
            scale
        );
    }

    public float quadWidth() {
        return quadRight - quadLeft;
    }

    public float quadHeight() {
        return quadTop - quadBottom;
    }
}
