package com.norsavo.phoenixcrates.sdk.core.locales.providers;

import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationsProvider;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationKey;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationLiteral;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableResource;
import com.norsavo.phoenixcrates.sdk.utilities.exceptions.NotImplementedException;
import com.norsavo.phoenixcrates.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A basic translation provider that reads translations from the translation files of the current plugin.
 * <p>
 * The available translations can be retrieved using {@link PluginTranslationsProvider#getTranslations()}
 */
public class PluginTranslationsProvider implements TranslationsProvider {

    private final Plugin plugin;
    private final String resourcePathSyntax;
    private final String targetPathSyntax;
    private Locale currentLocale = null;
    /**
     * TreeMap keeps keys sorted; each value holds the lines of one message.
     */
    private final NavigableMap<String, String[]> translations = new TreeMap<>();

    /**
     * Creates an instance of PluginTranslationsProvider with the specified plugin instance.
     * This constructor uses default resource and target path syntax.
     *
     * @param plugin The instance of {@link Plugin} to associate with the translation provider.
     */
    public PluginTranslationsProvider(Plugin plugin) {
        this(plugin, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    /**
     * Creates an instance of PluginTranslationsProvider with the specified plugin instance
     * and custom resource and target path syntax.
     *
     * @param plugin The instance of {@link Plugin} to associate with the translation provider.
     * @param resourcePathSyntax The syntax of the path to resources files for translations.
     * @param targetPathSyntax The syntax of the path to target files for translations.
     */
    public PluginTranslationsProvider(Plugin plugin, String resourcePathSyntax, String targetPathSyntax) {
        this.plugin = plugin;
        this.resourcePathSyntax = resourcePathSyntax;
        this.targetPathSyntax = targetPathSyntax;
    }

    /**
     * Creates an instance of PluginTranslationsProvider with the specified plugin instance
     * and initializes translations with the provided {@link Locale}.
     * This constructor uses default resource and target path syntax.
     *
     * @param plugin The instance of {@link Plugin} to associate with the translation provider.
     * @param locale The initial {@link Locale} to initialize translations with.
     * @throws Exception If an exception occurs during initialization.
     */
    public PluginTranslationsProvider(Plugin plugin, Locale locale) throws Exception {
        this(plugin, locale, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    /**
     * Creates an instance of PluginTranslationsProvider with the specified plugin instance,
     * custom resource and target path syntax, and initializes translations with the provided {@link Locale}.
     *
     * @param plugin The instance of {@link Plugin} to associate with the translation provider.
     * @param locale The initial {@link Locale} to initialize translations with.
     * @param resourcePathSyntax The syntax of the path to resources files for translations.
     * @param targetPathSyntax The syntax of the path to target files for translations.
     * @throws Exception If an exception occurs during initialization.
     */
    public PluginTranslationsProvider(Plugin plugin, Locale locale, String resourcePathSyntax, String targetPathSyntax) throws Exception {
        this(plugin, resourcePathSyntax, targetPathSyntax);
        initialize(locale);
    }

    /**
     * Initializes translations with the specified {@link Locale}.
     *
     * @param locale The {@link Locale} to initialize translations with.
     * @throws Exception If an exception occurs during initialization.
     */
    public void initialize(Locale locale) throws Exception {
        changeTranslation(locale);
    }

    /**
     * Order matters because each putAll overwrites earlier keys: the locale file beats the bundled
     * commands file, which beats the "literal" entry.
     */
    @Override
    public void changeTranslation(Locale locale) throws Exception {
        currentLocale = locale;
        translations.clear();
        // A locale or commands file can override this entry because it is added first.
        translations.put("literal", new String[]{"Literal not parsed correctly"});
        // Always the English commands file whatever the locale, so command keys the locale file
        // lacks still resolve.
        loadDefaultResource("lang/commands.lang.en.yml");

        // Both patterns get the locale prefix. With the defaults, prefix "de" gives
        // "translations/translations.de.yml" for resource and target.
        TranslatableFile file = new TranslatableFile(plugin, currentLocale, String.format(resourcePathSyntax, locale.getPrefix()), String.format(targetPathSyntax, locale.getPrefix()));
        translations.putAll(file.fetchTranslations());
    }

    @Override
    public void loadDefaultResource(String resourcePath) throws Exception {
        TranslatableResource file = new TranslatableResource(plugin, currentLocale, resourcePath);
        translations.putAll(file.fetchTranslations());
    }

    @Override
    public String[] translateOrNull(Translation translation) {
        if (translation instanceof TranslationKey) {
            return translateKeyOrNull((TranslationKey) translation);
        } else if (translation instanceof TranslationLiteral) {
            return translateLiteral((TranslationLiteral) translation);
        } else {
            throw new NotImplementedException();
        }
    }

    @Override
    public String[] translate(Translation translation) {
        String[] value = translateOrNull(translation);
        if (value == null) {
            plugin.getLogger().warn("Missing translation for \"" + translation.asString() + "\"");
            return new String[]{"§cMissing translation"};
        } else {
            return value;
        }
    }

    private String[] translateKeyOrNull(TranslationKey keyTranslation) {
        // A null key yields an error line instead of null, so translate doesn't log it as missing.
        if (keyTranslation.getKey() == null) {
            return new String[]{"§cInvalid translation key"};
        }

        String[] value = translations.get(keyTranslation.getKey());
        if (value == null) {
            return null;
        } else {
            // Arguments are copied so the caller's array is left alone. Nested translations go
            // through translate, so a missing nested key shows the red placeholder instead of
            // null.
            Object[] translationArgs = Arrays.copyOf(keyTranslation.getArguments(), keyTranslation.getArguments().length);

            for (int i = 0; i < translationArgs.length; i++) {
                if (translationArgs[i] instanceof Translation) {
                    translationArgs[i] = translate((Translation) translationArgs[i]);
                } else if (translationArgs[i] instanceof List) {
                    List<?> list = (List<?>) translationArgs[i];
                    Object[] objects = Arrays.copyOf(list.toArray(), list.size());

                    for (int l = 0; l < objects.length; l++) {
                        if (objects[l] instanceof Translation) {
                            objects[l] = translate((Translation) objects[l]);
                        }
                    }

                    translationArgs[i] = objects;
                }
            }

            // The post-processor runs on each line after placeholders and colours are filled in.
            String[] parsedValue = PlaceholderUtil.replacePlaceholdersAndColors(plugin, value, translationArgs);
            if (keyTranslation.getPostProcessor() != null) {
                for (int i = 0; i < parsedValue.length; i++) {
                    parsedValue[i] = keyTranslation.getPostProcessor().apply(parsedValue[i]);
                }
            }

            return parsedValue;
        }
    }

    private String[] translateLiteral(TranslationLiteral literalTranslation) {
        // A null literal yields an error line so translate doesn't log it as missing.
        if (literalTranslation.getLiteral() == null) {
            return new String[]{"§cInvalid translation literal"};
        }

        Object[] translationArgs = Arrays.copyOf(literalTranslation.getArguments(), literalTranslation.getArguments().length);

        for (int i = 0; i < translationArgs.length; i++) {
            if (translationArgs[i] instanceof Translation) {
                translationArgs[i] = translate((Translation) translationArgs[i]);
            }
        }

        String[] literal = literalTranslation.getLiteral();
        if (literalTranslation.getPostProcessor() != null) {
            for (int i = 0; i < literal.length; i++) {
                literal[i] = literalTranslation.getPostProcessor().apply(literal[i]);
            }
        }

        return literal;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public Locale getCurrentLocale() {
        return currentLocale;
    }

    @Override
    public NavigableMap<String, String[]> getTranslations() {
        return translations;
    }
}
