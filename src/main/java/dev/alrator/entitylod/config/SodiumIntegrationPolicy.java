/*
 * Decides which settings screens to register: native options whenever Sodium is loaded, and an
 * external page only when Cloth Config is loaded as well.
 */
package dev.alrator.entitylod.config;

public final class SodiumIntegrationPolicy {
    private SodiumIntegrationPolicy() { }

    public static boolean shouldRegisterNativeOptions(boolean sodiumLoaded) {
        return sodiumLoaded;
    }

    public static boolean shouldRegisterExternalPage(boolean sodiumLoaded, boolean clothConfigLoaded) {
        return sodiumLoaded && clothConfigLoaded;
    }
}
