/*
 * Compares frame statistics taken with optimization on against those taken with it off, reporting
 * percentage gains only once both sides have at least one sample.
 */
package dev.alrator.entitylod.runtime;

public record BenchmarkSnapshot(FrameStats enabled, FrameStats disabled) {
    public boolean comparisonReady() {
        return enabled.samples() > 0 && disabled.samples() > 0;
    }

    public double averageFpsGainPercent() {
        return comparisonReady()
            ? gainPercent(enabled.averageFps(), disabled.averageFps())
            : 0.0D;
    }

    public double onePercentLowGainPercent() {
        return comparisonReady()
            ? gainPercent(enabled.onePercentLowFps(), disabled.onePercentLowFps())
            : 0.0D;
    }

    private static double gainPercent(double optimized, double baseline) {
        // A non-positive baseline yields 0 instead of dividing by zero; e.g. 66 fps against a 60
        // fps baseline gives a 10 percent gain.
        return baseline <= 0.0D ? 0.0D : (optimized - baseline) * 100.0D / baseline;
    }
}
