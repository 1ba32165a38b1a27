package dev.alrator.entitylod.runtime;

/** Summary over a fixed number of recently completed frames. */
public record FrameStats(
    int samples,
    double averageFrameMillis,
    double averageFps,
    double onePercentLowFps
) {
    /**
     * All zeros with zero samples. Callers check samples before comparing.
     */
    public static FrameStats empty() {
        return new FrameStats(0, 0.0D, 0.0D, 0.0D);
    }
}
