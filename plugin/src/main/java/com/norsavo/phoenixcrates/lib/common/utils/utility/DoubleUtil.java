package com.norsavo.phoenixcrates.lib.common.utils.utility;

/**
 * Doubles edited in steps.
 */
public final class DoubleUtil {

    private DoubleUtil() {
    }

    /**
     * Rounds away the floating point noise left by adding steps: 0.1 + 0.2 gives 0.3.
     */
    public static double fix(double value) {
        return Math.round(value * 1000.0) / 1000.0;
    }
}
