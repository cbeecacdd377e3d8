package com.alvavio.pointblank.client;

/**
 * A value from 0 to 1 that moves toward 1 while it runs forward and back toward 0 otherwise,
 * crossing the whole range in its duration; turning round starts from the value it has reached.
 */
public class BiDirectionalInterpolator {
    private final long durationNanos;
    private boolean forward;
    private double startValue;
    /**
     * Starts at 0 and runs backward, so a new interpolator reads 0 until setForward(true).
     */
    private long startNanos = System.nanoTime();

    /**
     * The duration is in milliseconds.
     */
    public BiDirectionalInterpolator(long duration) {
        // Clamped to at least 1 ns, so a duration of zero or less never divides by zero; the value
        // then jumps to its end at once.
        this.durationNanos = Math.max(1, duration * 1_000_000L);
    }

    public void setForward(boolean forward) {
        if (this.forward != forward) {
            // Restarts from the value reached. For example, with 200 ms, turning back after 100 ms
            // forward starts from 0.5 and takes 100 ms to reach 0.
            startValue = getValue();
            startNanos = System.nanoTime();
            this.forward = forward;
        }
    }

    public double getValue() {
        // Elapsed time as a fraction of the full range; min and max keep the result within 0 to 1.
        double moved = (System.nanoTime() - startNanos) / (double) durationNanos;
        return forward ? Math.min(1, startValue + moved) : Math.max(0, startValue - moved);
    }
}
