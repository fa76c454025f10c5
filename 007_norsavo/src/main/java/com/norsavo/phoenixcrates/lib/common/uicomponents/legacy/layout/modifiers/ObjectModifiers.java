/*
 * Ready-made ObjectValueModifier lambdas that push numbers into ranges and strings into identifier
 * form.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObjectModifiers {
    /**
     * Compares values as doubles and returns the bound object itself, so CLAMP(1, 10) turns 12
     * into 10.
     */
    public static ObjectValueModifier<Number> CLAMP(Number min, Number max) {
        return value -> {
            if (value.doubleValue() < min.doubleValue()) return min;
            if (value.doubleValue() > max.doubleValue()) return max;
            return value;
        };
    }

    public static ObjectValueModifier<Number> POSITIVE_NUMBER = value -> {
        if (value.doubleValue() < 0) return 0;
        return value;
    };

    public static ObjectValueModifier<Number> GREATHER_THEN_ONE = value -> {
        if (value.doubleValue() < 1) return 1;
        return value;
    };

    public static ObjectValueModifier<Number> ALWAYS_ODD_NUMBER = value -> {
        // The parity test uses the truncated int, so 2.5 returns 3, while 3.7 passes as odd and is
        // returned unchanged.
        if (value.intValue() % 2 == 0) return value.intValue() + 1;
        return value;
    };

    public static ObjectValueModifier<String> ID_NORMALIZER = value -> {
        StringBuilder ret = new StringBuilder();
        // Hyphens become underscores and then only runs of letters, digits and underscores are
        // kept, so "my-crate #1" becomes "my_crate1".
        Matcher matches = Pattern.compile("[A-Za-z0-9_]+").matcher(value.replace("-", "_"));
        while (matches.find()) ret.append(matches.group());
        return ret.toString();
    };
}
