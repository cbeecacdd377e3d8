/*
 * Simulates one ejected shell casing for first-person rendering in fixed 5 ms steps, independent
 * of frame rate. update() measures real time from a nanosecond clock, accumulates it, runs up to
 * MAX_CATCH_UP_STEPS steps and keeps the leftover time. The render getters interpolate between the
 * last two steps using that leftover fraction. The shell expires after 30 steps' worth of wall
 * time, and its scale shrinks to zero over the last 8% of that time.
 */
package com.alvavio.pointblank.client.effect;

import com.alvavio.pointblank.feature.ShellEjectionFeature;

import java.util.Objects;
import java.util.function.LongSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FirstPersonShellEffect {
    private static final int DEFAULT_LIFETIME_TICKS = 30;
    static final long SIMULATION_STEP_NANOS = 5_000_000L;
    static final int MAX_CATCH_UP_STEPS = 8;

    private static final double DEFAULT_GRAVITY = 0.004;
    /**
     * A multiplier of 1.0 leaves velocity unchanged apart from gravity.
     */
    private static final double DEFAULT_AIR_DRAG = 1.000;
    private static final float DEFAULT_ANGULAR_DRAG = 0.96F;
    /**
     * Shrinking starts once 92% of the lifetime has elapsed.
     */
    private static final float SHRINK_START_PROGRESS = 0.92F;

    private final Identifier modelResource;
    private final Identifier textureResource;
    private final Vec3 renderOffset;
    private final int lifetimeTicks;
    private final long lifetimeNanos;
    private final LongSupplier nanoTime;
    /**
     * Starts turned 180° about Y; previousOrientation copies it so the first interpolation does
     * not jump.
     */
    private final Quaternionf orientation = new Quaternionf().rotateY((float) Math.PI);
    private final Quaternionf previousOrientation = new Quaternionf(orientation);
    private final Vector3f angularVelocity;

    private Vec3 position = Vec3.ZERO;
    private Vec3 previousPosition = Vec3.ZERO;
    private Vec3 velocity;
    private int ageTicks;
    private long lastUpdateTimeNanos;
    private long accumulatedTimeNanos;
    private long elapsedAgeNanos;
    private boolean expired;

    public FirstPersonShellEffect(
            ShellEjectionFeature.Visuals visuals,
            Vec3 initialVelocity,
            Vec3 angularVelocityDegrees
    ) {
        this(visuals, initialVelocity, angularVelocityDegrees, System::nanoTime);
    }

    /**
     * The injectable clock allows deterministic time. It is sampled here so the first update
     * measures time from creation.
     */
    FirstPersonShellEffect(
            ShellEjectionFeature.Visuals visuals,
            Vec3 initialVelocity,
            Vec3 angularVelocityDegrees,
            LongSupplier nanoTime
    ) {
        this.modelResource = visuals.model();
        this.textureResource = visuals.texture();
        this.renderOffset = visuals.renderOffset();
        this.velocity = initialVelocity;
        this.angularVelocity = new Vector3f(
                (float) angularVelocityDegrees.x,
                (float) angularVelocityDegrees.y,
                (float) angularVelocityDegrees.z
        );
        this.lifetimeTicks = DEFAULT_LIFETIME_TICKS;
        // 30 × 5,000,000 ns = 150 ms of wall time, however many steps actually ran.
        this.lifetimeNanos = lifetimeTicks * SIMULATION_STEP_NANOS;
        this.nanoTime = Objects.requireNonNull(nanoTime, "nanoTime");
        this.lastUpdateTimeNanos = nanoTime.getAsLong();
    }

    public void update() {
        if (expired) {
            return;
        }

        long nowNanos = nanoTime.getAsLong();
        long elapsedNanos = nowNanos - lastUpdateTimeNanos;
        // A clock that moves backwards is ignored, and the baseline is kept so the next call
        // measures from the old time.
        if (elapsedNanos < 0L) {
            return;
        }

        lastUpdateTimeNanos = nowNanos;
        // Expires as soon as the remaining lifetime is used up, without simulating the final
        // steps. For example, at an age of 140 ms a 10 ms gap ends the effect.
        if (elapsedNanos >= lifetimeNanos - elapsedAgeNanos) {
            elapsedAgeNanos = lifetimeNanos;
            accumulatedTimeNanos = 0L;
            expired = true;
            return;
        }

        elapsedAgeNanos += elapsedNanos;
        accumulatedTimeNanos += elapsedNanos;
        // Fixed-step simulation; steps beyond the catch-up cap are dropped
        long availableSteps = accumulatedTimeNanos / SIMULATION_STEP_NANOS;
        int stepsToRun = (int) Math.min(availableSteps, MAX_CATCH_UP_STEPS);

        for (int i = 0; i < stepsToRun; ++i) {
            fixedStep();
        }

        // Keeps only the sub-step fraction. For example, a 62 ms gap gives 12 available steps; 8
        // run, 2 ms is kept, and 40 ms is lost.
        accumulatedTimeNanos %= SIMULATION_STEP_NANOS;
    }

    private void fixedStep() {
        previousPosition = position;
        previousOrientation.set(orientation);

        ++ageTicks;
        position = position.add(velocity);
        // Velocity is in units per step, and gravity lowers y velocity by 0.004 each step.
        velocity = velocity.add(0.0, -DEFAULT_GRAVITY, 0.0).scale(DEFAULT_AIR_DRAG);

        // Angular velocity is in degrees per step, converted to radians and applied about local X,
        // then Y, then Z; normalize limits drift.
        orientation.rotateLocalX(angularVelocity.x * (float) (Math.PI / 180.0))
                .rotateLocalY(angularVelocity.y * (float) (Math.PI / 180.0))
                .rotateLocalZ(angularVelocity.z * (float) (Math.PI / 180.0))
                .normalize();
        // Spin decays by 4% per step: 100 becomes 96, then 92.16.
        angularVelocity.mul(DEFAULT_ANGULAR_DRAG);
    }

    public boolean isExpired() {
        return expired;
    }

    public Vec3 getRenderPosition() {
        // Progress is the accumulated fraction of the next step, in [0,1), so the rendered point
        // lies between the last two simulated positions.
        return previousPosition.lerp(position, getSimulationProgress());
    }

    public Quaternionf getRenderOrientation() {
        return new Quaternionf(previousOrientation)
                .slerp(orientation, getSimulationProgress());
    }

    public float getRenderScale() {
        // Based on wall-clock age, not steps. At 96% of the lifetime, scale = 1 − (0.04 / 0.08) =
        // 0.5.
        float progress = Mth.clamp((float) elapsedAgeNanos / (float) lifetimeNanos, 0.0F, 1.0F);
        if (progress <= SHRINK_START_PROGRESS) {
            return 1.0F;
        }

        return Mth.clamp(1.0F - ((progress - SHRINK_START_PROGRESS)
                / (1.0F - SHRINK_START_PROGRESS)), 0.0F, 1.0F);
    }

    private float getSimulationProgress() {
        return accumulatedTimeNanos / (float) SIMULATION_STEP_NANOS;
    }

    /**
     * Counts the steps actually run, which can be fewer than the elapsed time implies because of
     * the catch-up cap.
     */
    int getCompletedSimulationSteps() {
        return ageTicks;
    }

    public Identifier getModelResource() {
        return modelResource;
    }

    public Identifier getTextureResource() {
        return textureResource;
    }

    public Vec3 getRenderOffset() {
        return renderOffset;
    }
}
