/*
 * Provides static access to one translation provider that is shared across the plugin, plus
 * helpers for placeholders, colours and sending messages. register must run before t, r or any
 * send that takes a Translatable. reload swaps that provider's locale in place, and clear allows
 * registering again. Every send variant passes its lines to _send, which picks plain or
 * MiniMessage delivery for each line. formatTime builds a readable duration from the translated
 * time-unit keys.
 */
package com.norsavo.phoenixcrates.internal;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.MiniMessageHook;
import com.norsavo.phoenixcrates.sdk.hooks.vault.MiniMessageHookProvider;
import com.norsavo.phoenixcrates.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.Validate;
import org.bukkit.command.CommandSender;

public class Translations {
    /**
     * Null until register runs and again after clear; the guard in register refuses a second
     * registration while it is set.
     */
    private static PluginTranslationsProvider PROVIDER;

    public static PluginTranslationsProvider getProvider() {
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    public static void clear() {
        PROVIDER = null;
    }

    /**
     * Reads the language from the plugin passed in, whereas reload reads it through
     * Crates.getConfiguration. The locale is built from the language symbol and its local name.
     */
    public static void register(PhoenixCrates plugin) throws Exception {
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");
        Language language = plugin.getConfiguration().getLanguage();
        PROVIDER = new PluginTranslationsProvider(plugin,
                new com.norsavo.phoenixcrates.sdk.api.locales.Locale(language.getSymbol(), language.getLocalName()));
    }

    /**
     * Keeps the same provider instance and only switches its translation, so callers already
     * holding getProvider() see the new language.
     */
    public static void reload() throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        Language language = Crates.getConfiguration().getLanguage();
        PROVIDER.changeTranslation(
                new com.norsavo.phoenixcrates.sdk.api.locales.Locale(language.getSymbol(), language.getLocalName()));
    }

    /**
     * Returns every line of the translated entry; formatTime takes element 0 where it needs a
     * single line.
     */
    public static String[] t(Translatable translatable) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(translatable);
    }

    public static String[] t(String path, Object... values) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(Translatable.key(path, values));
    }

    /**
     * Placeholders are replaced first, then colour codes are translated through the NMS factory,
     * and the result is copied into a new mutable list.
     */
    public static List<String> r(List<String> rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage.toArray(new String[0]), values);
        return Lists.newArrayList(Utilities.getNMSFactory().translateColorCodes(message));
    }

    public static String[] r(String[] rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage, values);
        return Utilities.getNMSFactory().translateColorCodes(message);
    }

    /**
     * The single-string form runs the combined placeholder-and-colour helper on a one-element
     * array and returns its only element.
     */
    public static String r(String rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[]{rawMessage}, values)[0];
    }

    /**
     * A message made of exactly one empty string means there is nothing to send, so it is dropped.
     * An empty array passes the check but sends no lines.
     */
    public static void send(CommandSender actor, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) _send(actor, message);
    }

    /**
     * The actor must wrap a CommandSender, but this is checked only when there is something to
     * send.
     */
    public static void send(Actor actor, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) {
            Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
            _send((CommandSender) actor.raw(), message);
        }
    }

    /**
     * The text is translated before the empty check, so a key whose text is a single blank line is
     * skipped without error.
     */
    public static void send(CommandSender actor, Translatable translation) {
        String[] message = PROVIDER.translate(translation);
        if (message.length != 1 || !message[0].isEmpty()) _send(actor, message);
    }

    public static void send(Actor actor, Translatable translation) {
        String[] message = PROVIDER.translate(translation);
        if (message.length != 1 || !message[0].isEmpty()) {
            Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
            _send((CommandSender) actor.raw(), message);
        }
    }

    /**
     * The same lines go to every sender in the collection, one sender at a time.
     */
    public static void send(Collection<? extends CommandSender> players, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) players.forEach(player -> _send(player, message));
    }

    /**
     * Chosen per line: a line holding the § legacy colour character, or any line while the
     * MiniMessage hook is disabled, goes through plain sendMessage. Every other line is sent as
     * MiniMessage rich text.
     */
    private static void _send(CommandSender sender, String... message) {
        for (String line : message) {
            if (line.contains("§") || !getPlugin().getHookRegistry().isHookEnabled(MiniMessageHookProvider.class)) {
                sender.sendMessage(line);
            } else
                getPlugin().getHookRegistry().getHook(MiniMessageHook.class).sendRichMessage(sender, line);

        }
    }

    public static void error(Actor actor, Throwable exception) {
        Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
        error((CommandSender) actor.raw(), exception);
    }

    /**
     * The sender sees the translated error-processing text with %message% taken from the exception
     * message, and the full throwable goes to the plugin log.
     */
    public static void error(CommandSender sender, Throwable exception) {
        send(sender, t("error-processing", "%message%", exception.getMessage()));
        getPlugin().getLogger().error("An error occurred while processing an action", exception);
    }

    /**
     * Removes whole days, then hours, then minutes from the total and appends only the non-zero
     * parts, each with its singular or plural translated name. For example, 90061 gives 1 day, 1
     * hour, 1 minute and 1 second. 3600 gives only the hour part, still followed by its ", "
     * separator.
     */
    public static String formatTime(long secondsIn) {
        long dayCount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - (TimeUnit.DAYS.toSeconds(dayCount));
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount -= (TimeUnit.HOURS.toSeconds(hourCount));
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount -= (TimeUnit.MINUTES.toSeconds(minutesCount));
        StringBuilder sb = new StringBuilder();
        if (dayCount != 0)
            sb.append(String.format("%d %s, ", dayCount, dayCount == 1 ? t("time.day")[0] : t("time.days")[0]));
        if (hourCount != 0)
            sb.append(String.format("%d %s, ", hourCount, hourCount == 1 ? t("time.hour")[0] : t("time.hours")[0]));
        if (minutesCount != 0)
            sb.append(String.format("%d %s ", minutesCount, minutesCount == 1 ? t("time.minute")[0] : t("time.minutes")[0]));
        if (secondsCount != 0)
            sb.append(String.format("%d %s", secondsCount, secondsCount == 1 ? t("time.second")[0] : t("time.seconds")[0]));
        // Zero would otherwise yield an empty string, so it is written out with the plural seconds
        // key.
        if (secondsIn == 0)
            sb.append(String.format("%s", "0 " + t("time.seconds")[0]));
        return sb.toString();
    }

    /**
     * Does not depend on PROVIDER, so plain-string sends work even before register.
     */
    public static PhoenixCrates getPlugin() {
        return PhoenixCrates.getLegacyInstance();
    }
}
