package com.alvavio.pointblank.util;

/**
 * The unit of a time given in a gun's schedule.
 */
public enum TimeUnit {
    /**
     * Nanoseconds per unit: 1 ms is 1,000,000 ns.
     */
    MILLISECOND(1_000_000L);

    private final long nanos;

    TimeUnit(long nanos) {
        this.nanos = nanos;
    }

    public long toNanos(long time) {
        // 250 ms gives 250,000,000 ns. Nothing checks overflow, so times above about 9.2 trillion
        // ms wrap around.
        return time * nanos;
    }
}
