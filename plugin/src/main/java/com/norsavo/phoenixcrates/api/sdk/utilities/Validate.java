/*
 * Each check returns quietly when its condition holds, so a method can open with a row of guards
 * that stops at the first failure.
 */
package com.norsavo.phoenixcrates.api.sdk.utilities;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public final class Validate {

    /**
     * No instances; every check is static.
     */
    private Validate() {
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) throw new IllegalArgumentException(message);
    }

    public static void isFalse(boolean expression, String message) {
        if (expression) throw new IllegalArgumentException(message);
    }

    public static void notNull(Object object, String message) {
        if (object == null) throw new IllegalArgumentException(message);
    }
}
