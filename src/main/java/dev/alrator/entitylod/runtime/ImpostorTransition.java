package dev.alrator.entitylod.runtime;

/** Computes fade progress across an impostor transition distance. */
public final class ImpostorTransition {
    private ImpostorTransition() {
    }

    /** Returns 0 before startDistance, rising smoothly to 1 at startDistance + transitionDistance. */
    public static double progress(
        double distance,
        double startDistance,
        double transitionDistance
    ) {
        // A zero or negative transition switches fully at startDistance.
        if (transitionDistance <= 0.0D) {
            return distance >= startDistance ? 1.0D : 0.0D;
        }
        double linear = (distance - startDistance) / transitionDistance;
        double clamped = Math.max(0.0D, Math.min(1.0D, linear));
        // Hermite smoothstep.
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }
}
