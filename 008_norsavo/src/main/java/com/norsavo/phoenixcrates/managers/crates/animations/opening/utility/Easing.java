package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

/**
 * Shared easing curves for opening animations.
 * The curves take a progress value that is clamped to [0,1]; some of them overshoot the target.
 */
public final class Easing {

    private Easing() {
    }

    // ==========================================
    // Progress
    // ==========================================

    /** Clamps a raw progress value to the [0,1] range. */
    public static double clamp(double t) {
        // NaN passes through unchanged, because Math.min and Math.max both return NaN for a NaN
        // argument.
        return Math.max(0.0D, Math.min(1.0D, t));
    }

    /**
     * Computes the 0-1 progress of a tick within a span.
     * <p>
     * @param tick The current tick.
     * @param start The tick the span starts at.
     * @param duration The span length in ticks.
     * @return The clamped progress of {@code tick} through the span.
     */
    public static double progress(int tick, int start, int duration) {
        // A zero or negative span counts as already finished, which also avoids dividing by zero.
        if (duration <= 0) {
            return 1.0D;
        }
        // Example: tick 15, start 10, duration 20 gives 0.25. Ticks before start give 0, and ticks
        // past the end give 1.
        return clamp((double) (tick - start) / (double) duration);
    }

    // ==========================================
    // Standard curves
    // ==========================================

    /** Ease-out cubic: fast start, smooth stop. */
    public static double outCubic(double t) {
        double p = clamp(t) - 1.0D;
        return p * p * p + 1.0D;
    }

    /** Ease-in cubic: smooth start, fast end. */
    public static double inCubic(double t) {
        double p = clamp(t);
        return p * p * p;
    }

    /** Ease-in-out sine: a slow drift with a gentle midpoint. */
    public static double inOutSine(double t) {
        return -(Math.cos(Math.PI * clamp(t)) - 1.0D) / 2.0D;
    }

    /** Ease-out back: overshoots the target slightly before settling. */
    public static double outBack(double t) {
        // The overshoot peaks at about 1.1 near the end of the curve and settles back to exactly 1
        // at t = 1.
        double c1 = 1.70158D;
        double c3 = c1 + 1.0D;
        double p = clamp(t) - 1.0D;
        return 1.0D + c3 * p * p * p + c1 * p * p;
    }

    /** Ease-out elastic: springy overshoot that oscillates about the target. */
    public static double outElastic(double t) {
        double p = clamp(t);
        // The endpoints are pinned because the formula gives about 1.0005 at p = 1 rather than
        // exactly 1.
        if (p == 0.0D || p == 1.0D) {
            return p;
        }
        return Math.pow(2.0D, -10.0D * p) * Math.sin((p * 10.0D - 0.75D) * ((2.0D * Math.PI) / 3.0D)) + 1.0D;
    }

    // ==========================================
    // Interpolation
    // ==========================================

    /** Linearly interpolates between {@code from} and {@code to}. */
    public static double lerp(double from, double to, double t) {
        // t is not clamped, so the overshooting curves carry the result past {@code to}.
        return from + (to - from) * t;
    }
}
