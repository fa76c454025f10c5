// Stand-in for the Bukkit API: number helpers used by locations and vectors.
package org.bukkit.util;

public final class NumberConversions {
    private NumberConversions() {
    }

    public static int floor(double num) {
        // Below the int range this gives Integer.MIN_VALUE, but Bukkit's sign-bit version gives
        // Integer.MAX_VALUE.
        return (int) Math.floor(num);
    }

    public static int ceil(double num) {
        return (int) Math.ceil(num);
    }

    public static int round(double num) {
        return floor(num + 0.5d);
    }

    public static double square(double num) {
        return num * num;
    }

    public static int toInt(Object object) {
        if (object instanceof Number) return ((Number) object).intValue();
        try {
            return Integer.parseInt(object.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static float toFloat(Object object) {
        if (object instanceof Number) return ((Number) object).floatValue();
        try {
            return Float.parseFloat(object.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static double toDouble(Object object) {
        if (object instanceof Number) return ((Number) object).doubleValue();
        try {
            return Double.parseDouble(object.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static long toLong(Object object) {
        if (object instanceof Number) return ((Number) object).longValue();
        try {
            return Long.parseLong(object.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static boolean isFinite(double d) {
        return Math.abs(d) <= Double.MAX_VALUE;
    }
}
