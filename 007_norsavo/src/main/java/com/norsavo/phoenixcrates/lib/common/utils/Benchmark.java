/*
 * A JMH benchmark that compares two ways of building one cache-key string from the static
 * rawMessage and values arrays. Both forms join the messages, add a "#" and then join the values,
 * printing arrays through Arrays.toString and null as "null". The older form appends a "|" after
 * every element, while the newer one puts a "|" only between elements. The Blackhole parameter is
 * accepted by both benchmark methods but is not used.
 */
package com.norsavo.phoenixcrates.lib.common.utils;

import java.util.Arrays;

import org.openjdk.jmh.infra.Blackhole;

public class Benchmark {

    public static String[] rawMessage = { "message1", "message2", "message3" };
    /**
     * Includes an int array and a null, so that both the array branch and the null branch run on
     * every call.
     */
    public static Object[] values = { "value1", 123, new int[] {1, 2, 3}, null };

    // Método antiguo
    @org.openjdk.jmh.annotations.Benchmark
    public String generateCacheKeyOld(Blackhole bh) {
        StringBuilder keyBuilder = new StringBuilder();

        // With the static inputs, the result is "message1|message2|message3|#value1|123|[1, 2,
        // 3]|null|", with a trailing separator at the end of each group.
        for (String element : rawMessage) {
            keyBuilder.append(element).append("|");
        }
        keyBuilder.append("#");

        for (Object value : values) {
            if (value != null && value.getClass().isArray()) {
                keyBuilder.append(arrayToStringOld(value));
            } else {
                keyBuilder.append(value == null ? "null" : value.toString());
            }
            keyBuilder.append("|");
        }

        return keyBuilder.toString();
    }

    private static String arrayToStringOld(Object array) {
        if (array instanceof int[]) return Arrays.toString((int[]) array);
        if (array instanceof long[]) return Arrays.toString((long[]) array);
        if (array instanceof double[]) return Arrays.toString((double[]) array);
        // Any other array type is cast to Object[]; a primitive array such as byte[] would throw a
        // ClassCastException here.
        return Arrays.toString((Object[]) array);
    }

    // Nuevo método
    @org.openjdk.jmh.annotations.Benchmark
    public String generateCacheKey(Blackhole bh) {
        StringBuilder keyBuilder = new StringBuilder();

        // With the same inputs, the result is "message1|message2|message3#value1|123|[1, 2,
        // 3]|null", with no trailing separators.
        for (int i = 0; i < rawMessage.length; i++) {
            if (i > 0) keyBuilder.append("|");
            keyBuilder.append(rawMessage[i]);
        }
        keyBuilder.append("#");

        for (int i = 0; i < values.length; i++) {
            if (i > 0) keyBuilder.append("|");
            Object value = values[i];
            if (value != null && value.getClass().isArray()) {
                keyBuilder.append(arrayToString(value));
            } else {
                keyBuilder.append(value == null ? "null" : value.toString());
            }
        }

        return keyBuilder.toString();
    }

    private static String arrayToString(Object array) {
        if (array instanceof int[]) return Arrays.toString((int[]) array);
        if (array instanceof long[]) return Arrays.toString((long[]) array);
        if (array instanceof double[]) return Arrays.toString((double[]) array);
        if (array instanceof Object[]) return Arrays.toString((Object[]) array);
        // Unlike the old helper, an unlisted primitive array type fails with an
        // IllegalArgumentException instead of a failed cast.
        throw new IllegalArgumentException("Unsupported array type");
    }
}
