/*
 * Keeps frame times in a circular array, overwriting the oldest once full. It summarizes them as
 * average frame time, average FPS and a one-percent-low FPS taken from the slowest frames.
 * nextIndex is the next slot to write and size counts valid samples. resize keeps the newest
 * samples in time order. Capacity must be at least 1.
 */
package dev.alrator.entitylod.runtime;

import java.util.Arrays;

/** Fixed-capacity rolling window of frame times with a copying snapshot operation. */
public final class FrameTimeWindow {
    private double[] frameMillis;
    private int nextIndex;
    private int size;

    public FrameTimeWindow(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.frameMillis = new double[capacity];
    }

    public void add(double millis) {
        // Non-finite and non-positive times are dropped so they cannot produce infinite or
        // negative FPS.
        if (!Double.isFinite(millis) || millis <= 0.0D) {
            return;
        }
        frameMillis[nextIndex] = millis;
        nextIndex = (nextIndex + 1) % frameMillis.length;
        size = Math.min(size + 1, frameMillis.length);
    }

    public FrameStats snapshot() {
        if (size == 0) {
            return FrameStats.empty();
        }
        // Copying the first size slots is correct both before wrapping, when samples fill 0 to
        // size-1, and after, when size equals the array length; order does not matter because the
        // copy is sorted.
        double[] samples = Arrays.copyOf(frameMillis, size);
        double totalMillis = 0.0D;
        for (double sample : samples) {
            totalMillis += sample;
        }
        Arrays.sort(samples);
        // The slowest 1 percent is rounded up and is at least one frame: 250 samples use 3 frames,
        // 50 samples use 1.
        int worstFrameCount = Math.max(1, (int) Math.ceil(size * 0.01D));
        double worstMillis = 0.0D;
        for (int index = size - worstFrameCount; index < size; index++) {
            worstMillis += samples[index];
        }
        double averageMillis = totalMillis / size;
        // The one-percent-low FPS is 1000 over the mean of those slowest times; e.g. 40 ms gives
        // 25 fps.
        double averageWorstMillis = worstMillis / worstFrameCount;
        return new FrameStats(
            size,
            averageMillis,
            1_000.0D / averageMillis,
            1_000.0D / averageWorstMillis
        );
    }

    public void clear() {
        Arrays.fill(frameMillis, 0.0D);
        nextIndex = 0;
        size = 0;
    }

    public void resize(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        if (capacity == frameMillis.length) {
            return;
        }
        // Samples are unrolled oldest first, so when shrinking, copying from ordered.length -
        // retained keeps the newest; e.g. 5 samples into capacity 3 keep the last 3, and nextIndex
        // becomes 0.
        double[] ordered = orderedSamples();
        int retained = Math.min(ordered.length, capacity);
        double[] resized = new double[capacity];
        System.arraycopy(ordered, ordered.length - retained, resized, 0, retained);
        frameMillis = resized;
        size = retained;
        nextIndex = retained % capacity;
    }

    public int capacity() {
        return frameMillis.length;
    }

    private double[] orderedSamples() {
        double[] ordered = new double[size];
        // Once the buffer is full the oldest sample sits at nextIndex; before that it sits at
        // index 0.
        int start = size == frameMillis.length ? nextIndex : 0;
        for (int index = 0; index < size; index++) {
            ordered[index] = frameMillis[(start + index) % frameMillis.length];
        }
        return ordered;
    }
}
