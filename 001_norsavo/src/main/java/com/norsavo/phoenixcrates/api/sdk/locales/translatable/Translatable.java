/*
 * Provides the abstract base and static factories for translatable text. The text is either a
 * TranslationKey that names an entry to look up or a TranslationLiteral that carries ready-made
 * lines. In both subclasses, the transforming methods return new instances, so callers can chain
 * post-processing, arguments, colour stripping and lowercasing without changing the original.
 */
package com.norsavo.phoenixcrates.api.sdk.locales.translatable;

import java.util.List;
import java.util.function.Function;

public abstract class Translatable implements Cloneable, Translation {

    /**
     * Passes a prefixing function to the key's postProcessor. For example, prefix "> " turns the
     * string "Hi" into "> Hi".
     */
    public static Translatable concatenate(String prefix, Translatable key) {
        return key.postProcessor(str -> prefix + str);
    }

    public static Translatable concatenate(Translatable key, String suffix) {
        return key.postProcessor(str -> str + suffix);
    }

    public static Translatable key(String key, Object... arguments) {
        return new TranslationKey(key, arguments);
    }

    /**
     * Uses the labels.undefined key, so even an undefined value is resolved through the normal
     * translation lookup.
     */
    public static Translatable undefined() {
        return new TranslationKey("labels.undefined");
    }

    /**
     * Holds one empty line rather than a null array, so isEmpty() returns false for it.
     */
    public static Translatable empty() {
        return new TranslationLiteral(new String[]{""});
    }

    /**
     * One value (a String, String[] or List of lines) or several lines.
     */
    public static Translatable literal(Object... literal) {
        // With one argument, that value is unpacked, so a List of two lines becomes two lines.
        // With several arguments, each becomes its own line through toString, so literal("a", 1)
        // gives ["a", "1"]. With none, the result has zero lines.
        return new TranslationLiteral(literal.length == 1 ? toArray(literal[0]) : toArray(java.util.Arrays.asList(literal)));
    }

    /**
     * A String[] is returned as is, without copying. Lists are converted element by element with
     * toString, and any other value becomes a single line. A null value, or a null list element,
     * throws NullPointerException.
     */
    private static String[] toArray(Object value) {
        if (value instanceof String[] strings) {
            return strings;
        }

        if (value instanceof List<?> list) {
            return list.stream()
                    .map(Object::toString)
                    .toArray(String[]::new);
        }

        return new String[]{ value.toString() };
    }

    @Override
    public abstract boolean isEmpty();

    @Override
    public abstract Translatable postProcessor(Function<String, String> parser);

    @Override
    public abstract Translatable arguments(Object... arguments);

    @Override
    public abstract Translatable colorless();

    @Override
    public abstract Translatable lowercase();

    @Override
    public abstract String asString();

    @Override
    public abstract Translatable clone();
}
