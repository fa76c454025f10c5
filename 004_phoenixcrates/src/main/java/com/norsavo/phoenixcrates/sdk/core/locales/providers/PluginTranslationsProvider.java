/*
 * Keeps the current locale's translations in a sorted map from key to message lines and turns
 * Translation objects into final strings. changeTranslation rebuilds the map in a fixed order: a
 * "literal" entry, the bundled command language file, each registered namespace fetcher in
 * registration order, and then the locale's plugin file. Each later putAll overwrites keys set
 * earlier. Keys are looked up, their arguments (including nested Translations) are translated and
 * substituted, and then an optional post-processor runs on each line. Constructors that take no
 * locale leave currentLocale null until initialize is called.
 */
package com.norsavo.phoenixcrates.sdk.core.locales.providers;

import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationFetcher;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationsProvider;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationKey;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationLiteral;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableResource;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;
import com.norsavo.phoenixcrates.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;

public class PluginTranslationsProvider implements TranslationsProvider {

    private final Plugin plugin;
    private final String resourcePathSyntax;
    private final String targetPathSyntax;
    private Locale currentLocale = null;
    /**
     * Insertion order is kept, so every rebuild runs the fetchers in the same order; registering a
     * namespace again replaces its factory but keeps its first position.
     */
    private final Map<String, Function<Locale, TranslationFetcher>> translationFetchers = new LinkedHashMap<>();
    /**
     * Sorted by key; this is the only store that lookups read.
     */
    private final NavigableMap<String, String[]> translations = new TreeMap<>();

    public PluginTranslationsProvider(Plugin plugin) {
        this(plugin, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    public PluginTranslationsProvider(Plugin plugin, String resourcePathSyntax, String targetPathSyntax) {
        this.plugin = plugin;
        this.resourcePathSyntax = resourcePathSyntax;
        this.targetPathSyntax = targetPathSyntax;
    }

    /**
     * Loads the locale right away and throws if any source fails.
     */
    public PluginTranslationsProvider(Plugin plugin, Locale locale) throws Exception {
        this(plugin, locale, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    public PluginTranslationsProvider(Plugin plugin, Locale locale, String resourcePathSyntax, String targetPathSyntax) throws Exception {
        this(plugin, resourcePathSyntax, targetPathSyntax);
        this.initialize(locale);
    }

    public void initialize(Locale locale) throws Exception {
        this.changeTranslation(locale);
    }

    @Override
    public void changeTranslation(Locale locale) throws Exception {
        this.currentLocale = locale;
        this.translations.clear();
        this.translations.put("literal", new String[]{"Literal not parsed correctly"});
        // Loaded before the fetchers and the locale file so that both can override command
        // strings.
        this.loadDefaultResource("lang/commands.lang.en.yml");
        this.translationFetchers.values().forEach(fetcher -> {
            try {
                this.translations.putAll(fetcher.apply(this.currentLocale).fetchTranslations());
            } catch (Exception e) {
                // Wrapped because the lambda cannot throw checked exceptions; the remaining
                // fetchers and the locale file are skipped, which leaves the map partly filled.
                throw new RuntimeException(e);
            }
        });
        // For a locale prefix p, the default patterns give translations/translations.p.yml for
        // both the bundled resource and the data-folder target. Loaded last, so its keys win.
        TranslatableFile translatable = new TranslatableFile(plugin, currentLocale, String.format(resourcePathSyntax, locale.getPrefix()), String.format(targetPathSyntax, locale.getPrefix()));
        this.translations.putAll(translatable.fetchTranslations());
    }

    @Override
    public void loadDefaultResource(String resource) throws Exception {
        // Reads currentLocale, which is still null if this is called before initialize.
        TranslatableResource translatable = new TranslatableResource(plugin, this.currentLocale, resource);
        this.translations.putAll(translatable.fetchTranslations());
    }

    @Override
    public void loadTranslations(String namespace, Function<Locale, TranslationFetcher> fetcherFactory) throws Exception {
        // Kept so every later changeTranslation reapplies it, and also merged at once for the
        // current locale.
        this.translationFetchers.put(namespace, fetcherFactory);
        this.translations.putAll(fetcherFactory.apply(this.currentLocale).fetchTranslations());
    }

    /**
     * Whether the locale has a translations file: bundled in the plugin or already in its data
     * folder.
     */
    public boolean hasTranslation(Locale locale) {
        if (locale == null) return false;
        // The data-folder copy is checked first. The bundled resource is opened only to see
        // whether it exists, and try-with-resources closes it.
        if (new java.io.File(plugin.getDataFolder(), String.format(targetPathSyntax, locale.getPrefix())).isFile()) return true;
        try (java.io.InputStream resource = plugin.getResource(String.format(resourcePathSyntax, locale.getPrefix()))) {
            return resource != null;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Override
    public String[] translateOrNull(Translation translation) {
        if (translation instanceof TranslationKey) {
            return this.translateKeyOrNull((TranslationKey) translation);
        } else if (translation instanceof TranslationLiteral) {
            return this.translateLiteral((TranslationLiteral) translation);
        } else {
            // Translation subtypes other than keys and literals are not supported.
            throw new NotImplementedException();
        }
    }

    @Override
    public String[] translate(Translation translation) {
        String[] message = this.translateOrNull(translation);
        if (message == null) {
            this.plugin.getLogger().warn("Missing translation for \"" + translation.asString() + "\"");
            // Never returns null: a missing key is logged and replaced by a single error line.
            return new String[]{"§cMissing translation"};
        }
        return message;
    }

    private String[] translateKeyOrNull(TranslationKey translation) {
        if (translation.getKey() == null) {
            // A null key gives an error line instead of null, so translate logs no warning for it.
            return new String[]{"§cInvalid translation key"};
        }

        String[] message = this.translations.get(translation.getKey());
        if (message == null) {
            return null;
        }

        // Works on a copy of the argument array so the caller's array is not changed when entries
        // are replaced. A Translation argument becomes its translated String[], and a List becomes
        // an Object[] whose Translation elements, one level deep only, are translated.
        Object[] copyArguments = Arrays.copyOf(translation.getArguments(), translation.getArguments().length);
        for (int i = 0; i < copyArguments.length; i++) {
            if (copyArguments[i] instanceof Translation) {
                copyArguments[i] = this.translate((Translation) copyArguments[i]);
                continue;
            }

            if (copyArguments[i] instanceof List<?>) {
                List<?> list = (List<?>) copyArguments[i];
                Object[] copySubArguments = Arrays.copyOf(list.toArray(), list.size());
                for (int l = 0; l < copySubArguments.length; l++) {
                    if (copySubArguments[l] instanceof Translation) {
                        copySubArguments[l] = this.translate((Translation) copySubArguments[l]);
                    }
                }
                copyArguments[i] = copySubArguments;
            }
        }

        // The arguments are substituted into the looked-up message lines.
        String[] result = PlaceholderUtil.replacePlaceholdersAndColors(this.plugin, message, copyArguments);
        // The post-processor is applied to each line separately.
        if (translation.getPostProcessor() != null) {
            for (int i = 0; i < result.length; i++) {
                result[i] = translation.getPostProcessor().apply(result[i]);
            }
        }
        return result;
    }

    private String[] translateLiteral(TranslationLiteral translation) {
        if (translation.getLiteral() == null) {
            return new String[]{"§cInvalid translation literal"};
        }

        Object[] copyArguments = Arrays.copyOf(translation.getArguments(), translation.getArguments().length);
        for (int i = 0; i < copyArguments.length; i++) {
            if (copyArguments[i] instanceof Translation) {
                copyArguments[i] = this.translate((Translation) copyArguments[i]);
            }
        }

        // Literal lines are returned as given, without placeholder substitution, and only the
        // post-processor is applied to them.
        String[] result = translation.getLiteral();
        if (translation.getPostProcessor() != null) {
            for (int i = 0; i < result.length; i++) {
                result[i] = translation.getPostProcessor().apply(result[i]);
            }
        }
        return result;
    }

    @Override
    public Plugin getPlugin() {
        return this.plugin;
    }

    @Override
    public Locale getCurrentLocale() {
        return this.currentLocale;
    }

    /**
     * Returns the live map, so changes to it affect later rebuilds.
     */
    public Map<String, Function<Locale, TranslationFetcher>> getTranslationFetchers() {
        return this.translationFetchers;
    }

    @Override
    public NavigableMap<String, String[]> getTranslations() {
        return this.translations;
    }
}
