/*
 * Fixed text lines returned without any lookup in the provider's map, then run through the
 * post-processor line by line. Its with-style methods match TranslatableKey's: each returns a new
 * instance sharing the literal and arguments arrays. Clone copies only the arguments, and the
 * setters change this instance in place.
 */
package com.norsavo.phoenixcrates.lib.common.utils.translation;

import java.util.Arrays;
import java.util.function.Function;

import org.bukkit.ChatColor;

public class TranslatableLiteral extends Translatable {
    private final String[] literal;
    private Object[] arguments;
    private Function<String, String> postProcessor;

    protected TranslatableLiteral(String[] literal, Object... arguments) {
        this.literal = literal;
        this.arguments = arguments;
        this.postProcessor = s -> s;
    }

    protected TranslatableLiteral(String[] literal, Function<String, String> postParser, Object... arguments) {
        this.literal = literal;
        this.arguments = arguments;
        this.postProcessor = postParser;
    }

    @Override
    public String[] translate(TranslationProvider provider) {
        // isEmpty reports true for the same null literal, and translation returns a fixed red
        // error line.
        if (literal == null) return new String[]{"§cInvalid translation literal"};

        Object[] copyArguments = Arrays.copyOf(arguments, arguments.length);
        for (int i = 0; i < copyArguments.length; i++) {
            if (copyArguments[i] instanceof Translatable) {
                copyArguments[i] = ((Translatable) copyArguments[i]).translate(provider);
            }
        }

        // Work on a copy so the stored literal stays untouched between translations
        String[] result = Arrays.copyOf(literal, literal.length);
        // Only the post-processor changes the text; with the default identity function the result
        // equals the stored lines, and a literal {"A","b"} with lowercase() gives {"a","b"}.
        if (postProcessor != null) {
            for (int i = 0; i < result.length; i++) {
                result[i] = postProcessor.apply(result[i]);
            }
        }

        return result;
    }

    @Override
    public boolean isEmpty() {
        return literal == null;
    }

    @Override
    public TranslatableLiteral postProcessor(Function<String, String> parser) {
        // Replaces the post-processor instead of wrapping it, so Translatable.concatenate on a
        // colorless() literal discards the color stripping.
        return new TranslatableLiteral(literal, parser, arguments);
    }

    @Override
    public TranslatableLiteral arguments(Object... arguments) {
        return new TranslatableLiteral(literal, postProcessor, arguments);
    }

    @Override
    public TranslatableLiteral colorless() {
        // Strips color after the existing post-processor runs, so an earlier lowercase() or other
        // transform is kept.
        return new TranslatableLiteral(literal, s -> ChatColor.stripColor(postProcessor.apply(s)), arguments);
    }

    @Override
    public TranslatableLiteral lowercase() {
        return new TranslatableLiteral(literal, s -> postProcessor.apply(s).toLowerCase(), arguments);
    }

    @Override
    public TranslatableLiteral clone() {
        return new TranslatableLiteral(literal, postProcessor, Arrays.copyOf(arguments, arguments.length));
    }

    public String[] getLiteral() {
        return literal;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public Function<String, String> getPostProcessor() {
        return postProcessor;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public void setPostProcessor(Function<String, String> postProcessor) {
        this.postProcessor = postProcessor;
    }
}
