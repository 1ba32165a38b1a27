/*
 * Works out the horizontal yaw from which the camera sees an entity. From that it derives the
 * quad's rotation and the entity's body yaw relative to the viewer, wrapped to [-180, 180).
 */
package dev.alrator.entitylod.runtime;

/**
 * Pure yaw math for billboard orientation.
 */
public final class BillboardOrientation {
    private BillboardOrientation() {
    }

    public static float viewerYaw(
        double entityX,
        double entityZ,
        double cameraX,
        double cameraZ,
        float cameraViewYaw
    ) {
        double deltaX = cameraX - entityX;
        double deltaZ = cameraZ - entityZ;
        // When camera and entity nearly coincide atan2 has no useful direction, so the camera's
        // own view yaw turned half a turn is used.
        if (deltaX * deltaX + deltaZ * deltaZ < 1.0e-6D) {
            return wrapDegrees(cameraViewYaw + 180.0F);
        }
        // atan2 measures from +X; subtracting 90 makes a camera straight along +Z from the entity
        // give 0.
        return wrapDegrees((float) Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90.0F);
    }

    public static float billboardRotation(float viewerYaw) {
        return -viewerYaw;
    }

    public static float relativeBodyYaw(float bodyYaw, float viewerYaw) {
        return wrapDegrees(bodyYaw - viewerYaw);
    }

    /**
     * % keeps the input's sign, so values lie in (-360, 360) before folding; e.g. 270 becomes -90
     * and -190 becomes 170.
     */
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
