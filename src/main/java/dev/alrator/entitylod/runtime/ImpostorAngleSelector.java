/*
 * Maps the yaw difference between entity and camera to one of angleCount evenly spaced buckets. It
 * also turns a bucket index back into radians, both for rendering and for the angle used when
 * capturing the cached image.
 */
package dev.alrator.entitylod.runtime;

/**
 * Maps relative entity/camera yaw to cached impostor angle buckets.
 */
public final class ImpostorAngleSelector {
    private ImpostorAngleSelector() {
    }

    public static int bucket(float entityYaw, float cameraYaw, int angleCount) {
        float wrapped = wrapDegrees(entityYaw - cameraYaw);
        double normalized = (wrapped + 180.0D) / 360.0D;
        // Rounds to the nearest bucket, and floorMod wraps the top edge to 0. With 8 buckets, a
        // difference of 0 maps to bucket 4, and 180 (wrapped to -180) maps to bucket 0.
        return Math.floorMod((int) Math.floor(normalized * angleCount + 0.5D), angleCount);
    }

    public static float radians(int bucket, int angleCount) {
        return (float) (bucket * (Math.PI * 2.0D / angleCount));
    }

    public static float captureRadians(int bucket, int angleCount) {
        double fullTurn = Math.PI * 2.0D;
        // The capture angle is half a turn from the bucket angle, kept within [0, 2π).
        return (float) ((radians(bucket, angleCount) + Math.PI) % fullTurn);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
