package com.norsavo.phoenixcrates.lib.common.utils.translation;

import java.util.List;
import java.util.function.Function;

/**
 * Wrapper/Helper for the translations and the different methods
 */
public abstract class Translatable implements Cloneable {

    /**
     * The prefix becomes the key's only post-processor, so any processor set earlier (for example
     * by colorless()) no longer applies.
     */
    public static Translatable concatenate(String prefix, Translatable key) {
        Translatable o = key.postProcessor(s -> prefix + s);
        return o;
    }

    /**
     * This works like the prefix form: the suffix replaces any existing post-processor rather than
     * wrapping it.
     */
    public static Translatable concatenate(Translatable key, String suffix) {
        return key.postProcessor(s -> s + suffix);
    }

    /**
     * Static method to create a {@link Translatable} instance
     *
     * @param key Key to search inside translation files. If null, translating yields an invalid key message.
     * @return The Translatable instance pointing to the translation key.
     */
    public static Translatable key(String key, Object... arguments) {
        return new TranslatableKey(key, arguments);
    }

    public static Translatable undefined() {
        // This is looked up like any other key, so the translation file needs a "labels.undefined"
        // entry or translate returns the missing-translation line.
        return new TranslatableKey("labels.undefined");
    }

    public static Translatable empty() {
        // This holds one empty line, not an empty array. isEmpty() reports false for it, since
        // only a null literal counts as empty.
        return new TranslatableLiteral(new String[]{""});
    }

    /**
     * Static method to create a {@link Translatable} instance holding literal text:
     * a String array as is, a List as the toString of each element, anything else as its toString.
     *
     * @param value Value to use as literal text.
     * @return The Translatable instance holding the literal text.
     */
    public static Translatable literal(Object value) {
        return new TranslatableLiteral(toArray(value));
    }

    /**
     * A String[] is kept as the same array, not copied. A null value throws a NullPointerException
     * from toString().
     */
    private static String[] toArray(Object value) {
        if (value instanceof String[]) return (String[]) value;
        if (value instanceof List)
            return ((List<?>) value).stream().map(Object::toString).toArray(String[]::new);
        return new String[]{value.toString()};
    }

    public abstract boolean isEmpty();

    /**
     * Implementations return a new instance and leave the receiver's own processor as it was.
     */
    public abstract Translatable postProcessor(Function<String, String> parser);

    public abstract Translatable arguments(Object... arguments);

    public abstract Translatable colorless();

    public abstract Translatable lowercase();

    @Override
    public abstract Translatable clone();

    /**
     * Resolves this Translatable instance with the given provider and returns the resulting lines.
     *
     * @param translationProvider Provider of the parsing process
     * @return the translated lines
     */
    public abstract String[] translate(TranslationProvider translationProvider);
}
