/*
 * Represents text as ready-made lines, with format arguments and a post-processing function
 * carried alongside. Its transformers mirror TranslationKey: each returns a new instance that
 * shares the same line array and either replaces or builds on the function. asString joins the raw
 * lines and applies neither the arguments nor the post-processor.
 */
package com.norsavo.phoenixcrates.api.sdk.locales.translatable;

import com.norsavo.phoenixcrates.sdk.utilities.Colors;

import java.util.Arrays;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

public class TranslationLiteral extends Translatable {

    @Getter
    private final String[] literal;
    @Getter @Setter
    private Object[] arguments;
    @Getter @Setter
    private Function<String, String> postProcessor;

    /**
     * Stores the line array without copying it, so later changes a caller makes to that array show
     * through this object.
     */
    protected TranslationLiteral(String[] literal, Object... arguments) {
        this.literal = literal;
        this.arguments = arguments;
        this.postProcessor = str -> str;
    }

    protected TranslationLiteral(String[] literal, Function<String, String> postParser, Object... arguments) {
        this.literal = literal;
        this.arguments = arguments;
        this.postProcessor = postParser;
    }

    @Override
    public boolean isEmpty() {
        // Only a null line array counts as empty, so the single empty line from
        // Translatable.empty() is not empty.
        return literal == null;
    }

    @Override
    public TranslationLiteral postProcessor(Function<String, String> parser) {
        // Replaces the post-processor with parser instead of composing the two.
        return new TranslationLiteral(literal, parser, arguments);
    }

    @Override
    public TranslationLiteral arguments(Object... arguments) {
        return new TranslationLiteral(literal, postProcessor, arguments);
    }

    @Override
    public TranslationLiteral colorless() {
        // Applies the existing post-processor first, then strips colour codes from its output.
        return new TranslationLiteral(literal, str -> Colors.stripColor(postProcessor.apply(str)), arguments);
    }

    @Override
    public TranslationLiteral lowercase() {
        // Applies the existing post-processor first, then lowercases the result.
        return new TranslationLiteral(literal, str -> postProcessor.apply(str).toLowerCase(), arguments);
    }

    @Override
    public String asString() {
        // Joins the lines with ", ", so ["a", "b"] gives "a, b". The post-processor and arguments
        // are not applied here.
        return String.join(", ", literal);
    }

    @Override
    public TranslationLiteral clone() {
        // Copies the arguments array, but the clone shares the same line array and function, so
        // writing into the lines changes both objects.
        return new TranslationLiteral(literal, postProcessor, Arrays.copyOf(arguments, arguments.length));
    }

    @Override
    public String toString() {
        return "TranslationLiteral(literal=" + Arrays.deepToString(getLiteral()) + ", arguments="
                + Arrays.deepToString(getArguments()) + ")";
    }
}
