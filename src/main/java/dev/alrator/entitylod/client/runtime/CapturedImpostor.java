/*
 * Pairs a captured NativeImage with its projection; close releases only the image.
 */
package dev.alrator.entitylod.client.runtime;

import com.mojang.blaze3d.platform.NativeImage;

import dev.alrator.entitylod.runtime.ImpostorProjection;

public record CapturedImpostor(NativeImage image, ImpostorProjection projection) implements AutoCloseable {
    @Override
    public void close() {
        image.close();
    }
}
