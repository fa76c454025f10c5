/*
 * Represents text as a lookup key plus format arguments and a post-processing function applied to
 * the resolved string. Each transformer returns a new TranslationKey that keeps the same key and
 * either builds on or replaces the function. asString returns only the raw key, never a translated
 * string.
 */
package com.norsavo.phoenixcrates.api.sdk.locales.translatable;

import com.norsavo.phoenixcrates.sdk.utilities.Colors;

import java.util.Arrays;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

public class TranslationKey extends Translatable {

    @Getter
    private final String key;
    @Getter @Setter
    private Object[] arguments;
    @Getter @Setter
    private Function<String, String> postProcessor;

    /**
     * Starts with an identity post-processor, so the resolved text passes through unchanged until
     * one is set.
     */
    protected TranslationKey(String key, Object... arguments) {
        this.key = key;
        this.arguments = arguments;
        postProcessor = str -> str;
    }

    protected TranslationKey(String key, Function<String, String> postParser, Object... arguments) {
        this.key = key;
        this.arguments = arguments;
        this.postProcessor = postParser;
    }

    @Override
    public boolean isEmpty() {
        // Only a null key counts as empty.
        return key == null;
    }

    @Override
    public TranslationKey postProcessor(Function<String, String> parser) {
        // Installs parser as the whole post-processor instead of composing it with the current
        // one.
        return new TranslationKey(key, parser, arguments);
    }

    @Override
    public TranslationKey arguments(Object... arguments) {
        return new TranslationKey(key, postProcessor, arguments);
    }

    @Override
    public TranslationKey colorless() {
        // Builds on the current function: the existing post-processor runs first, then colour
        // codes are stripped from its output.
        return new TranslationKey(key, str -> Colors.stripColor(postProcessor.apply(str)), arguments);
    }

    @Override
    public TranslationKey lowercase() {
        // Runs the existing post-processor first, then lowercases its result.
        return new TranslationKey(key, str -> postProcessor.apply(str).toLowerCase(), arguments);
    }

    @Override
    public String asString() {
        return key;
    }

    @Override
    public TranslationKey clone() {
        // Copies only the arguments array, so writing into the copy's slots leaves the original
        // alone. The key, the function and the argument objects themselves are shared. A null
        // arguments array throws here.
        return new TranslationKey(key, postProcessor, Arrays.copyOf(arguments, arguments.length));
    }

    @Override
    public String toString() {
        return "TranslationKey(key=" + getKey() + ", arguments=" + Arrays.deepToString(getArguments()) + ")";
    }
}
