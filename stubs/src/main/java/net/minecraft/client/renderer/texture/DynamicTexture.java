// Stand-in for the game's DynamicTexture (the game is not reachable here): its pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final String label;
    private final NativeImage pixels;

    public DynamicTexture(String label, int width, int height, boolean clear) {
        this.label = label;
        this.pixels = new NativeImage(width, height, clear);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** There is no GPU to upload to. */
    public void upload() {
    }

    @Override
    public void close() {
        pixels.close();
    }

    @Override
    public String toString() {
        return label;
    }
}
