/*
 * A translation looked up by key in a TranslationProvider's map, then filled with arguments and
 * run through a post-processor line by line. The with-style methods (postProcessor, arguments,
 * colorless, lowercase) each return a new instance and leave this one unchanged, but they share
 * the same arguments array. Only clone copies that array, and the setters change this instance in
 * place.
 */
package com.norsavo.phoenixcrates.lib.common.utils.translation;

import com.norsavo.phoenixcrates.lib.common.utils.utility.PlaceholderUtil;

import java.util.Arrays;
import java.util.function.Function;

import org.bukkit.ChatColor;

public class TranslatableKey extends Translatable {

    private final String key;
    private Object[] arguments;
    private Function<String, String> postProcessor;

    protected TranslatableKey(String key, Object... arguments) {
        this.key = key;
        this.arguments = arguments;
        this.postProcessor = s -> s;
    }

    protected TranslatableKey(String key, Function<String, String> postParser, Object... arguments) {
        this.key = key;
        this.arguments = arguments;
        this.postProcessor = postParser;
    }

    @Override
    public String[] translate(TranslationProvider provider) {
        // A null key also makes isEmpty true, and translation yields a fixed red error line
        // instead of failing.
        if (key == null) return new String[]{"§cInvalid translation key"};

        String[] message = provider.getTranslations().get(key);
        if (message == null) {
            provider.getPlugin().getLogger().warning("Missing translation for \"" + key + "\"");
            return new String[]{"§cMissing translation"};
        }

        // Arguments are copied so nested Translatables can be replaced by their translated line
        // arrays without altering the stored arguments, which keeps repeated translate calls
        // consistent.
        Object[] copyArguments = Arrays.copyOf(arguments, arguments.length);
        for (int i = 0; i < copyArguments.length; i++) {
            if (copyArguments[i] instanceof Translatable) {
                copyArguments[i] = ((Translatable) copyArguments[i]).translate(provider);
            }
        }
        String[] result = PlaceholderUtil.replacePlaceholdersAndColors(com.norsavo.phoenixcrates.lib.common.utils.Utilities.getPluginInstance(), message, copyArguments);

        // The null check covers a post-processor cleared through setPostProcessor.
        if (postProcessor != null) {
            for (int i = 0; i < result.length; i++) {
                result[i] = postProcessor.apply(result[i]);
            }
        }

        return result;
    }

    @Override
    public boolean isEmpty() {
        return key == null;
    }

    @Override
    public TranslatableKey postProcessor(Function<String, String> parser) {
        // Replaces the current post-processor rather than wrapping it, so a colorless() applied
        // earlier is dropped.
        return new TranslatableKey(key, parser, arguments);
    }

    @Override
    public TranslatableKey arguments(Object... arguments) {
        return new TranslatableKey(key, postProcessor, arguments);
    }

    @Override
    public TranslatableKey colorless() {
        // Wraps the existing post-processor, so effects stack in call order:
        // lowercase().colorless() lowercases first, then strips color codes.
        return new TranslatableKey(key, s -> ChatColor.stripColor(postProcessor.apply(s)), arguments);
    }

    @Override
    public TranslatableKey lowercase() {
        return new TranslatableKey(key, s -> postProcessor.apply(s).toLowerCase(), arguments);
    }

    @Override
    public TranslatableKey clone() {
        return new TranslatableKey(key, postProcessor, Arrays.copyOf(arguments, arguments.length));
    }

    public String getKey() {
        return key;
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
