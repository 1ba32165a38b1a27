// Stand-in for the game's DynamicTexture (the game is not reachable here): the pixels and a count
// of uploads to the (absent) GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final String label;
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(String label, int width, int height, boolean clear) {
        this.label = label;
        this.pixels = new NativeImage(width, height, clear);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploads++;
    }

    public int uploads() {
        return uploads;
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
