/*
 * Sends each frame time into one of two rolling windows, chosen by whether optimization was
 * active, and pairs their summaries into a BenchmarkSnapshot. Clear and resize act on both windows
 * together, so they keep equal capacity and windowFrames can read it from the enabled window
 * alone.
 */
package dev.alrator.entitylod.runtime;

public final class BenchmarkTracker {
    private final FrameTimeWindow enabledFrames;
    private final FrameTimeWindow disabledFrames;

    public BenchmarkTracker(int windowFrames) {
        this.enabledFrames = new FrameTimeWindow(windowFrames);
        this.disabledFrames = new FrameTimeWindow(windowFrames);
    }

    public void record(double frameMillis, boolean optimizationEnabled) {
        if (optimizationEnabled) {
            enabledFrames.add(frameMillis);
        } else {
            disabledFrames.add(frameMillis);
        }
    }

    public BenchmarkSnapshot snapshot() {
        return new BenchmarkSnapshot(enabledFrames.snapshot(), disabledFrames.snapshot());
    }

    public void clear() {
        enabledFrames.clear();
        disabledFrames.clear();
    }

    public void resize(int windowFrames) {
        enabledFrames.resize(windowFrames);
        disabledFrames.resize(windowFrames);
    }

    public int windowFrames() {
        return enabledFrames.capacity();
    }
}
