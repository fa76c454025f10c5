/*
 * Benchmarks two ways of building a string cache key from message parts and substitution values.
 * Each is run 10,000,000 times on the same one-part message and one value, and the elapsed wall
 * time is printed in seconds. The two builders produce different keys: the older one ends every
 * part and value with '|', the newer one only puts '|' between them.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4;

import java.util.Arrays;

public class Test1 {

    /**
     * With t and v below this yields "Hello World, custom variable: %test%|#Foo Bar|"; a null
     * value becomes the text null and array values go through arrayToString.
     */
    private static String generateCacheKeyOld(String[] rawMessage, Object[] values) {
        StringBuilder keyBuilder = new StringBuilder();
        for (String element : rawMessage) {
            keyBuilder.append(element).append("|");
        }
        keyBuilder.append("#");
        for (Object value : values) {
            if (value != null && value.getClass().isArray()) {
                keyBuilder.append(arrayToString(value));
            } else {
                keyBuilder.append(value == null ? "null" : value.toString());
            }
            keyBuilder.append("|");
        }
        return keyBuilder.toString();
    }

    /**
     * Only int, long and double primitive arrays have their own branch; anything else is cast to
     * Object[] and printed one level deep.
     */
    private static String arrayToString(Object array) {
        if (array instanceof int[]) {
            return Arrays.toString((int[]) array);
        } else if (array instanceof long[]) {
            return Arrays.toString((long[]) array);
        } else if (array instanceof double[]) {
            return Arrays.toString((double[]) array);
        }

        // For object arrays
        return Arrays.toString((Object[]) array);
    }

    /**
     * The same inputs give "Hello World, custom variable: %test%#Foo Bar", with no trailing
     * separators; the builder starts with 128 chars of capacity.
     */
    private static String generateCacheKeyNew1(String[] rawMessage, Object[] values) {
        StringBuilder keyBuilder = new StringBuilder(128);
        for (int i = 0; i < rawMessage.length; i++) {
            keyBuilder.append(rawMessage[i]);
            if (i < rawMessage.length - 1) {
                keyBuilder.append("|");
            }
        }
        keyBuilder.append("#");
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null) {
                keyBuilder.append("null");
            } else if (value.getClass().isArray()) {
                keyBuilder.append(arrayToString1(value));
            } else {
                keyBuilder.append(value);
            }
            if (i < values.length - 1) {
                keyBuilder.append("|");
            }
        }

        return keyBuilder.toString();
    }

    /**
     * deepToString expands nested object arrays, so an Object[] holding {1, 2} and "a" prints as
     * [[1, 2], a].
     */
    private static String arrayToString1(Object array) {
        // Handles object arrays, including multi-dimensional arrays
        return Arrays.deepToString((Object[]) array);
    }

    public static void main(String[] args) {
        gcNew1();
        // Requests a collection between the runs so garbage from the first loop is less likely to
        // be charged to the second; the JVM may ignore the request.
        System.gc();
        gcOld();
    }

    private static int iterations = 10_000_000;

    private static final String[] t = new String[]{
            "Hello World, custom variable: %test%"
    };

    private static final Object[] v = new Object[]{
            "Foo Bar"
    };

    private static void gcNew1() {
        long startTime = System.nanoTime();

        for (int i = 0; i < iterations; i++) {
            generateCacheKeyNew1(t, v);
        }

        long endTime = System.nanoTime();
        double elapsedSeconds = (endTime - startTime) / 1_000_000_000.0;
        System.out.printf("New: %.3fs%n", elapsedSeconds);
    }

    private static void gcOld() {
        long startTime = System.nanoTime();

        for (int i = 0; i < iterations; i++) {
            generateCacheKeyOld(t, v);
        }

        long endTime = System.nanoTime();
        double elapsedSeconds = (endTime - startTime) / 1_000_000_000.0;
        System.out.printf("Old: %.3fs%n", elapsedSeconds);
    }

}
