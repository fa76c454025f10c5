/*
 * Static front for the plugin's translation provider: register installs it once and applies the
 * configured language, reload reapplies it, and clear drops it so register can run again. t turns
 * a key plus alternating placeholder and value arguments into translated lines, r fills
 * placeholders and color codes in raw text, and the send overloads deliver lines to command
 * senders. Lookups through t, r and reload check that a provider is set and fail otherwise, and
 * formatTime builds a localized duration from these translations.
 */
package com.norsavo.phoenixcrates.internal;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.minimessage.MiniMessageHook;
import com.norsavo.phoenixcrates.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixcrates.sdk.utilities.Cache;
import com.norsavo.phoenixcrates.sdk.utilities.placeholders.PlaceholderUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

public class Translations {
    private static PluginTranslationsProvider PROVIDER;

    public static PluginTranslationsProvider getProvider() {
        // Fails with a null pointer exception carrying a message when no provider is registered,
        // instead of returning null.
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    public static void clear() {
        PROVIDER = null;
    }

    public static void register(PhoenixCrates plugin) throws Exception {
        // Registering twice without clear in between fails, so only one provider is active at a
        // time.
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");

        Language language = plugin.getConfiguration().getLanguage();

        PROVIDER = plugin.getTranslationsProvider();
        // The locale is built from the configured language's symbol and local name; reload repeats
        // this with the current configuration so a language change applies without registering
        // again.
        PROVIDER.changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    public static void reload() throws Exception {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        Language language = Crates.getConfiguration().getLanguage();
        PROVIDER.changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    public static String[] t(Translation translatable) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(translatable);
    }

    public static String[] t(String path, Object... values) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(Translatable.key(path, values));
    }

    /**
     * Placeholders are replaced first and color codes translated afterwards, for every line, and
     * the result comes back as a new list.
     */
    public static List<String> r(@NonNull List<String> rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage.toArray(new String[0]), values);
        return Lists.newArrayList(Utilities.getNMSFactory().translateColorCodes(message));
    }

    public static String[] r(String[] rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");

        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage, values);
        return Utilities.getNMSFactory().translateColorCodes(message);
    }

    public static String r(String rawMessage, Object... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        // Wraps the single string in a one-element array so it shares the array path, then returns
        // its only element.
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[] {rawMessage}, values)[0];
    }

    public static void send(CommandSender actor, String... message) {
        // A message that is exactly one empty line is dropped so blank translations send nothing;
        // zero lines or several lines still go to _send.
        if (message.length != 1 || !message[0].isEmpty()) _send(actor, message);
    }

    public static void send(Actor actor, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) {
            // Fails when the actor's raw object is not a command sender rather than skipping it.
            Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
            _send((CommandSender) actor.raw(), message);
        }
    }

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

    public static void send(Collection<? extends CommandSender> players, String... message) {
        if (message.length != 1 || !message[0].isEmpty()) {
            // Each receiver goes through _send separately, so the MiniMessage choice is made for
            // every sender.
            players.forEach(player -> _send(player, message));
        }
    }

    private static void _send(CommandSender sender, String... messages) {
        // The hook check is cached under a fixed key, so later calls reuse the stored answer
        // instead of asking the hook registry each time.
        boolean miniMessageEnabled = Cache.fetch("mini-message-hook", () -> getPlugin().getHookRegistry().isHookEnabled(MiniMessageHookProvider.class));
        if (miniMessageEnabled) {
            // Legacy color codes are sent as-is instead of being parsed as MiniMessage
            for (String line : messages) {
                // One line with a section-sign code makes the whole message go out as plain text,
                // lines without codes included, and the hook is not used.
                if (line.contains("§")) {
                    sender.sendMessage(messages);
                    return;
                }
            }

            MiniMessageHook hook = getPlugin().getHookRegistry().getHook(MiniMessageHook.class);
            for (String line : messages) {
                hook.sendRichMessage(sender, line);
            }
        } else sender.sendMessage(messages);
    }

    public static void error(Actor actor, Throwable exception) {
        Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
        error((CommandSender) actor.raw(), exception);
    }

    public static void error(CommandSender sender, Throwable exception) {
        // The sender sees only the exception message inside the translated error line, while the
        // exception object itself is passed to the plugin logger.
        send(sender, t("error-processing", "%message%", exception.getMessage()));
        getPlugin().getLogger().error("An error occurred while processing an action", exception);
    }

    public static String formatTime(long secondsIn) {
        // Splits the input into days, hours, minutes and seconds by subtracting each larger unit
        // in turn. Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, written as "1
        // hour, 2 minutes 5 seconds" with unit words from the time translations; parts that are
        // zero are left out.
        long dayCount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - TimeUnit.DAYS.toSeconds(dayCount);
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount = secondsCount - TimeUnit.HOURS.toSeconds(hourCount);
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount = secondsCount - TimeUnit.MINUTES.toSeconds(minutesCount);

        StringBuilder sb = new StringBuilder();
        if (dayCount != 0)
            sb.append(String.format("%d %s, ", dayCount, dayCount == 1 ? t("time.day")[0] : t("time.days")[0]));

        if (hourCount != 0)
            sb.append(String.format("%d %s, ", hourCount, hourCount == 1 ? t("time.hour")[0] : t("time.hours")[0]));

        if (minutesCount != 0)
            sb.append(String.format("%d %s ", minutesCount, minutesCount == 1 ? t("time.minute")[0] : t("time.minutes")[0]));

        if (secondsCount != 0)
            sb.append(String.format("%d %s", secondsCount, secondsCount == 1 ? t("time.second")[0] : t("time.seconds")[0]));

        // An input of 0 leaves every part empty, so this adds "0" followed by the plural seconds
        // word.
        if (secondsIn == 0) sb.append(String.format("%s", "0 " + t("time.seconds")[0]));
        return sb.toString();
    }

    public static PhoenixCrates getPlugin() {
        return PhoenixCrates.getLegacyInstance();
    }
}
