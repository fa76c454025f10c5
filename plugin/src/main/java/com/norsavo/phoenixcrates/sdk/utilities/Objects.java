package com.norsavo.phoenixcrates.sdk.utilities;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Small checks on values.
 */
public final class Objects {

    private Objects() {
    }

    /**
     * Null, an empty string, collection, map or array.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) return true;
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        if (value instanceof Object[]) return ((Object[]) value).length == 0;
        return false;
    }

    /**
     * "true", "yes", "y", "on" and "1" in any case are true; anything else is false.
     */
    public static boolean isTruthy(String value) {
        if (value == null) return false;
        switch (value.trim().toLowerCase(Locale.ENGLISH)) {
            case "true":
            case "yes":
            case "y":
            case "on":
            case "1":
                return true;
            default:
                return false;
        }
    }
}
