/*
 * ADAPTIVE or FIXED; presets set it, and validate replaces null with ADAPTIVE.
 */
package dev.alrator.entitylod.config;

public enum LodMode {
    ADAPTIVE,
    FIXED
}
