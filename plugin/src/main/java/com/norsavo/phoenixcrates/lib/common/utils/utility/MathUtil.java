package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Numbers for animations and menus.
 */
public final class MathUtil {

    private MathUtil() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        if (max <= min) return min;
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * A random number from min (included) to max (excluded).
     */
    public static double random(double min, double max) {
        if (max <= min) return min;
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

    /**
     * An element picked at random (each equally likely); null for an empty list.
     */
    public static <T> T random(List<T> elements) {
        if (elements == null || elements.isEmpty()) return null;
        return elements.get(ThreadLocalRandom.current().nextInt(elements.size()));
    }

    /**
     * 1 or -1, at random.
     */
    public static int randomSign() {
        return ThreadLocalRandom.current().nextBoolean() ? 1 : -1;
    }

    public static double sin(double radians) {
        return Math.sin(radians);
    }

    public static double cos(double radians) {
        return Math.cos(radians);
    }
}
