// Stand-in for Sodium's config API (Sodium is not reachable here): runs after options are changed.
package net.caffeinemc.mods.sodium.api.config;

@FunctionalInterface
public interface StorageEventHandler {
    void afterSave();
}
