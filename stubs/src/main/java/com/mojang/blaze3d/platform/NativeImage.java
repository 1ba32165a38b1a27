// Stand-in for the game's NativeImage (the game is not reachable here): ARGB pixels in an int
// array; PNG is read through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * The clear flag is ignored in this stub: the Java array always starts zeroed. The game's
     * image allocates native memory and zeroes it only when clear is true.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int color) {
        check(x, y);
        pixels[y * width + x] = color;
    }

    public void fillRect(int x, int y, int rectWidth, int rectHeight, int color) {
        for (int row = y; row < y + rectHeight; row++) {
            for (int column = x; column < x + rectWidth; column++) {
                setPixel(column, row, color);
            }
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    private void check(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is closed");
        }
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("Pixel " + x + "," + y + " outside " + width + "x" + height);
        }
    }
}
