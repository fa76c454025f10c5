/*
 * Static facade over a single plugin translations provider. register or reload points it at the
 * configured language, and prepare then apply builds a full translation map on the side before
 * installing it. t looks up keys and fills in the %prefix% token, r fills placeholders and colour
 * codes in raw text, and send and error deliver lines to command senders. The provider lives in
 * one static field, so register must run before any lookup, and clear must run before register can
 * succeed again. Sending chooses MiniMessage rich text or plain legacy messages, depending on the
 * hook and on section-sign codes in the lines.
 */
package com.norsavo.phoenixcrates.internal;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationFetcher;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableResource;
import com.norsavo.phoenixcrates.sdk.hooks.vault.MiniMessageHook;
import com.norsavo.phoenixcrates.sdk.hooks.vault.MiniMessageHookProvider;
import com.norsavo.phoenixcrates.sdk.utilities.Cache;
import com.norsavo.phoenixcrates.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

public class Translations
{
    /**
     * Read only in English, as the base layer under every prepared map.
     */
    private static final String COMMANDS_RESOURCE = "lang/commands.lang.en.yml";
    /**
     * %s takes the locale prefix in readLayer; a prefix "de" gives
     * translations/translations.de.yml.
     */
    private static final String TRANSLATIONS_PATH = "translations/translations.%s.yml";

    private static final String PREFIX_TOKEN = "%prefix%";

    /**
     * Set by register and nulled by clear; almost every other method reads it.
     */
    private static PluginTranslationsProvider PROVIDER;

    public static PluginTranslationsProvider getProvider() {
        // Fails with a NullPointerException carrying the message when register has not run.
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    public static void clear() {
        PROVIDER = null;
    }

    public static void register(PhoenixCrates plugin) throws Exception {
        // A second register without clear in between fails here, so the first provider is never
        // silently replaced.
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");

        Language language = plugin.getConfiguration().getLanguage();
        PROVIDER = plugin.getTranslationsProvider();
        PROVIDER.changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    public static void reload() throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        // Reads the language through Crates rather than through a plugin argument, then reloads by
        // switching the provider to that locale again.
        Language language = Crates.getConfiguration().getLanguage();
        PROVIDER.changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    /**
     * Builds the full translation map for a language without touching the live provider's map;
     * {@link #apply(Prepared)} installs it.
     */
    public static Prepared prepare(Language language) throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        Locale locale = new Locale(language.getSymbol(), language.getLocalName());
        List<Function<Locale, TranslationFetcher>> fetchers =
                new ArrayList<>(PROVIDER.getTranslationFetchers().values());

        // Layers go in this order: the "literal" fallback, the English commands resource, the
        // English layer, then the target layer. Each putAll overwrites earlier keys, so a key the
        // target language lacks keeps its English text.
        NavigableMap<String, String[]> translations = new TreeMap<>();
        translations.put("literal", new String[] { "Literal not parsed correctly" });
        translations.putAll(new TranslatableResource(PROVIDER.getPlugin(), Locale.ENGLISH, COMMANDS_RESOURCE)
                .fetchTranslations());

        // English is the layer every other language is read over.
        if (!isEnglish(locale)) readLayer(translations, fetchers, Locale.ENGLISH);
        // For English the layer above is skipped, so English files are read only once.
        readLayer(translations, fetchers, locale);
        return new Prepared(locale, translations);
    }

    /** Installs a prepared map. For the current language the live map is updated in place;
     *  otherwise the provider switches to the prepared locale. */
    public static void apply(Prepared prepared) throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        Locale current = PROVIDER.getCurrentLocale();
        // Prefixes are compared ignoring case, and a null current locale also forces a full
        // switch. On this branch only the prepared locale is handed to the provider, not the
        // prepared map.
        if (current == null || !current.getPrefix().equalsIgnoreCase(prepared.locale.getPrefix())) {
            // Language changed: full switch.
            PROVIDER.changeTranslation(prepared.locale);
            return;
        }

        // Same language: replace translations in place and drop keys that no longer exist.
        NavigableMap<String, String[]> live = PROVIDER.getTranslations();
        // putAll runs before retainAll, so existing keys are never missing between the two steps.
        // With live {a,b} and prepared {a,c}, putAll gives {a,b,c} and retainAll leaves {a,c}.
        live.putAll(prepared.translations);
        live.keySet().retainAll(prepared.translations.keySet());
    }

    /**
     * Fetchers run in the order of the provider's fetcher map values, and the plugin translations
     * file is read last, so its entries override every fetcher's.
     */
    private static void readLayer(NavigableMap<String, String[]> translations,
                                  List<Function<Locale, TranslationFetcher>> fetchers, Locale locale) throws Exception {
        for (Function<Locale, TranslationFetcher> fetcher : fetchers) {
            // Each fetcher builds its source for the given locale, so the same list serves both
            // the English and the target pass.
            TranslationFetcher file = fetcher.apply(locale);
            // Addon files supply their translations through prefetch().
            translations.putAll(file instanceof AddonTranslatableFile
                    ? ((AddonTranslatableFile) file).prefetch() : file.fetchTranslations());
        }
        String path = String.format(TRANSLATIONS_PATH, locale.getPrefix());
        translations.putAll(new TranslatableFile(PROVIDER.getPlugin(), locale, path, path).fetchTranslations());
    }

    private static boolean isEnglish(Locale locale) {
        // Compares prefixes case-insensitively, so "EN" and "en" both count as English.
        return Locale.ENGLISH.getPrefix().equalsIgnoreCase(locale.getPrefix());
    }

    /** A fully-built, but not yet applied, translation map for one language. */
    public static final class Prepared {
        /**
         * Read only by Translations.apply through nested-class access; nothing outside can get the
         * map.
         */
        private final Locale locale;
        private final NavigableMap<String, String[]> translations;

        Prepared(Locale locale, NavigableMap<String, String[]> translations) {
            this.locale = locale;
            this.translations = translations;
        }
    }

    public static String[] t(Translation translatable) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");

        // The provider's lines go through withPrefix, so %prefix% in any line becomes the
        // plugin-prefix text.
        return withPrefix(PROVIDER.translate(translatable));
    }

    public static String[] t(String path, Object... values) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");

        // Callers pass values as alternating token and replacement, for example "%message%"
        // followed by the text in error.
        return withPrefix(PROVIDER.translate(Translatable.key(path, values)));
    }

    // Replaces %prefix% with the "plugin-prefix" translation; the array is copied only when a line needs it.
    private static String[] withPrefix(String[] lines) {
        String[] result = lines;
        String prefix = null;
        for (int i = 0; i < lines.length; i++) {
            // Null lines and lines without the token stay untouched and keep the same reference in
            // the result.
            if (lines[i] == null || !lines[i].contains(PREFIX_TOKEN)) continue;
            if (prefix == null) {
                // The prefix is looked up at most once per call and only when a line needs it;
                // only the first line of "plugin-prefix" is used.
                prefix = PROVIDER.translate(Translatable.key("plugin-prefix"))[0];
                // The clone leaves the provider's array unchanged. For ["%prefix% Hi", "Bye"],
                // only index 0 is rewritten in the copy.
                result = lines.clone();
            }
            result[i] = lines[i].replace(PREFIX_TOKEN, prefix);
        }
        return result;
    }

    public static List<String> r(@NonNull List<String> rawMessage, Object... values)
    {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        // Placeholders are filled before colour codes are translated; the result is returned as a
        // new mutable ArrayList.
        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage.toArray(new String[0]), values);
        return Lists.newArrayList(Utilities.getNMSFactory().translateColorCodes(message));
    }

    public static String[] r(String[] rawMessage, Object... values)
    {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage, values);
        return Utilities.getNMSFactory().translateColorCodes(message);
    }

    public static String r(String rawMessage, Object... values)
    {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        // Uses the combined placeholder-and-colour routine on a one-element array and returns that
        // element.
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[] { rawMessage }, values)[0];
    }

    public static void send(CommandSender actor, String... message)
    {
        // A single empty line means nothing to send, so a translation set to "" is silenced. An
        // empty array still passes this check.
        if (message.length != 1 || !message[0].isEmpty())
        {
            _send(actor, message);
        }
    }

    public static void send(Actor actor, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) {
            // The actor is checked only when there is something to send, so a silenced message
            // never fails on a non-sender actor.
            Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");

            _send((CommandSender) actor.raw(), message);
        }
    }

    public static void send(CommandSender actor, Translatable translation) {
        String[] message = withPrefix(PROVIDER.translate(translation));
        if (message.length != 1 || !message[0].isEmpty())
        {
            _send(actor, message);
        }
    }

    public static void send(Actor actor, Translatable translation) {
        String[] message = withPrefix(PROVIDER.translate(translation));
        if (message.length != 1 || !message[0].isEmpty()) {
            Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");

            _send((CommandSender) actor.raw(), message);
        }
    }

    public static void send(Collection<? extends CommandSender> players, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) {
            // Every player receives the same array through _send.
            players.forEach(player -> _send(player, message));
        }
    }

    private static void _send(CommandSender sender, String... messages)
    {
        // Whether the MiniMessage hook is enabled is read through Cache under "mini-message-hook",
        // with the hook registry as the supplier.
        boolean miniMessageEnabled = (Boolean) Cache.fetch("mini-message-hook",
                () -> getPlugin().getHookRegistry().isHookEnabled(MiniMessageHookProvider.class));

        if(miniMessageEnabled)
        {
            boolean legacy = false;
            // One section sign in any line sends the whole batch as legacy text, so the lines are
            // never split between the two formats.
            for(String message : messages)
            {
                if(message.contains("§"))
                {
                    legacy = true;
                    break;
                }
            }

            if(legacy)
            {
                sender.sendMessage(messages);
            }
            else
            {
                MiniMessageHook hook = getPlugin().getHookRegistry().getHook(MiniMessageHook.class);
                for(String message : messages)
                {
                    // Each line goes out as its own rich message, in array order.
                    hook.sendRichMessage(sender, message);
                }
            }
        }
        else
        {
            sender.sendMessage(messages);
        }
    }

    public static void error(Actor actor, Throwable exception) {
        Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");

        error((CommandSender) actor.raw(), exception);
    }

    public static void error(CommandSender sender, Throwable exception) {
        // The player sees only the exception message inside "error-processing", while the full
        // stack trace goes to the plugin logger.
        send(sender, t("error-processing", "%message%", exception.getMessage()));
        getPlugin().getLogger().error("An error occurred while processing an action", exception);
    }

    public static String formatTime(long secondsIn)
    {
        // Splits the input into days, hours, minutes and seconds by subtracting each unit in turn.
        // 90061 gives 1 day, leaving 3661, then 1 hour, leaving 61, then 1 minute and 1 second.
        long dayCount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - TimeUnit.DAYS.toSeconds(dayCount);
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount -= TimeUnit.HOURS.toSeconds(hourCount);
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount -= TimeUnit.MINUTES.toSeconds(minutesCount);

        StringBuilder sb = new StringBuilder();
        if(dayCount != 0)
        {
            sb.append(String.format("%d %s, ",
                    dayCount,
                    dayCount == 1 ? t("time.day")[0] : t("time.days")[0]));
        }
        if (hourCount != 0)
        {
            sb.append(String.format("%d %s, ",
                    hourCount,
                    hourCount == 1 ? t("time.hour")[0] : t("time.hours")[0]));
        }
        if(minutesCount != 0)
        {
            // Minutes are followed by a space, not a comma, so 90061 renders as "1 day, 1 hour, 1
            // minute 1 second" with the translated unit words.
            sb.append(String.format("%d %s ",
                    minutesCount,
                    minutesCount == 1 ? t("time.minute")[0] : t("time.minutes")[0]));
        }
        if(secondsCount != 0)
        {
            sb.append(String.format("%d %s",
                    secondsCount,
                    secondsCount == 1 ? t("time.second")[0] : t("time.seconds")[0]));
        }

        // With 0 every count above is zero, so this is the only text appended: "0" plus the plural
        // seconds word.
        if(secondsIn == 0)
        {
            sb.append(String.format("%s",
                "0 " + t("time.seconds")[0]));
        }

        String result = sb.toString().trim();
        // Removes the comma left when hours or days end the text; 3600 gives "1 hour, ", which is
        // trimmed to "1 hour," and then to "1 hour".
        if(result.endsWith(","))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    public static PhoenixCrates getPlugin()
    {
        // Every plugin access in this class, including the hook registry and the logger, goes
        // through this static instance.
        return PhoenixCrates.getLegacyInstance();
    }
}
