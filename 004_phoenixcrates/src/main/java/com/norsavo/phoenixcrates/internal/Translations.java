/*
 * Static entry point for translating keys, filling placeholders and sending messages to command
 * senders. register stores the plugin's translations provider and switches it to the configured
 * language. t, r and the Translatable send overloads depend on that provider; reload re-applies
 * the language, and clear unsets the provider so register can run again. Messages go through
 * _send, which uses the MiniMessage hook when it is enabled and plain sendMessage otherwise.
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

import org.apache.commons.lang.Validate;
import org.bukkit.command.CommandSender;

public class Translations {

    /**
     * Shared by every method; null until register and again after clear.
     */
    private static PluginTranslationsProvider PROVIDER = null;

    public static PluginTranslationsProvider getProvider() {
        // Throws NullPointerException with this message when no provider is set.
        return Objects.requireNonNull(PROVIDER, "Editor Facade not initialized");
    }

    public static void clear() {
        PROVIDER = null;
    }

    /**
     * Fails with IllegalArgumentException if a provider is already set. PROVIDER is assigned
     * before changeTranslation, so if that call throws, the provider stays set and clear is needed
     * before registering again.
     */
    public static void register(PhoenixCrates plugin) throws Exception {
        Validate.isTrue(PROVIDER == null, "Translation Provider already registered");
        Language language = plugin.getConfiguration().getLanguage();
        PROVIDER = plugin.getTranslationsProvider();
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

    /**
     * values alternate placeholder and value, as in t("error-processing", "%message%", text).
     */
    public static String[] t(String path, Object ... values) {
        Validate.isTrue(PROVIDER != null, "Translations not registered");
        return PROVIDER.translate(Translatable.key(path, values));
    }

    /**
     * Placeholders are replaced first, then color codes are translated; the result is returned as
     * a new mutable list.
     */
    public static List<String> r(List<String> rawMessage, Object ... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage.toArray(new String[0]), values);
        return Lists.newArrayList(Utilities.getNMSFactory().translateColorCodes(message));
    }

    public static String[] r(String[] rawMessage, Object ... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        String[] message = PlaceholderUtil.replacePlaceholders(PROVIDER.getPlugin(), rawMessage, values);
        return Utilities.getNMSFactory().translateColorCodes(message);
    }

    public static String r(String rawMessage, Object ... values) {
        Validate.isTrue(PROVIDER != null, "Messages not registered");
        return PlaceholderUtil.replacePlaceholdersAndColors(PROVIDER.getPlugin(), new String[]{ rawMessage }, values)[0];
    }

    /**
     * A message of exactly one empty string is dropped, which lets an empty translation silence a
     * message; {"", "x"} is still sent.
     */
    public static void send(CommandSender actor, String ... message) {
        if (message.length == 1 && message[0].isEmpty())
            return;
        _send(actor, message);
    }

    public static void send(Actor actor, String ... message) {
        if (message.length == 1 && message[0].isEmpty())
            return;
        Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
        _send((CommandSender)actor.raw(), message);
    }

    /**
     * Reads PROVIDER without the Validate check, so a call before register throws
     * NullPointerException.
     */
    public static void send(CommandSender actor, Translatable translation) {
        String[] message = PROVIDER.translate(translation);
        if (message.length == 1 && message[0].isEmpty())
            return;
        _send(actor, message);
    }

    public static void send(Actor actor, Translatable translation) {
        String[] message = PROVIDER.translate(translation);
        if (message.length == 1 && message[0].isEmpty())
            return;
        Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
        _send((CommandSender)actor.raw(), message);
    }

    /**
     * The empty check runs once, then each sender in the collection gets the same lines.
     */
    public static void send(Collection<? extends CommandSender> players, String ... message) {
        if (message.length == 1 && message[0].isEmpty())
            return;
        players.forEach(player -> _send(player, message));
    }

    private static void _send(CommandSender sender, String ... messages) {
        // The enabled flag comes through Cache under "mini-message-hook" rather than from the
        // registry on every send.
        boolean miniMessageEnabled = Cache.fetch("mini-message-hook", () -> getPlugin().getHookRegistry().isHookEnabled(MiniMessageHookProvider.class));
        if(miniMessageEnabled) {
            // If any message contains §, we skip MiniMessage api.
            for(String line : messages) {
                // A § in any line sends the whole batch as legacy text, so {"<red>Hi", "§aok"}
                // goes out unparsed. Otherwise each line is a separate rich message.
                if(line.contains("§")) {
                    sender.sendMessage(messages);
                    return;
                }
            }

            MiniMessageHook hook = getPlugin().getHookRegistry().getHook(MiniMessageHook.class);
            for(String line : messages) {
                hook.sendRichMessage(sender, line);
            }
        }else{
            sender.sendMessage(messages);
        }
    }

    public static void error(Actor actor, Throwable exception) {
        Validate.isTrue(actor.raw() instanceof CommandSender, "Actor not command sender");
        error((CommandSender)actor.raw(), exception);
    }

    /**
     * Sends the translated "error-processing" line with the exception message and logs the full
     * exception.
     */
    public static void error(CommandSender sender, Throwable exception) {
        send(sender, t("error-processing", "%message%", exception.getMessage()));
        getPlugin().getLogger().error("An error occurred while processing an action", exception);
    }

    /**
     * Splits the input into days, hours, minutes and seconds, skipping zero units and using the
     * singular word for 1. For example, 90061 gives "1 <day>, 1 <hour>, 1 <minute> 1 <second>",
     * and 3600 gives "1 <hour>, " with its separator left at the end.
     */
    public static String formatTime(long secondsIn) {
        long dayCount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - TimeUnit.DAYS.toSeconds(dayCount);
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount -= TimeUnit.HOURS.toSeconds(hourCount);
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount -= TimeUnit.MINUTES.toSeconds(minutesCount);
        StringBuilder sb = new StringBuilder();
        if (dayCount != 0) {
            sb.append(String.format("%d %s, ", dayCount, dayCount == 1 ? t("time.day")[0] : t("time.days")[0]));
        }

        if (hourCount != 0) {
            sb.append(String.format("%d %s, ", hourCount, hourCount == 1 ? t("time.hour")[0] : t("time.hours")[0]));
        }

        if (minutesCount != 0) {
            sb.append(String.format("%d %s ", minutesCount, minutesCount == 1 ? t("time.minute")[0] : t("time.minutes")[0]));
        }

        if (secondsCount != 0) {
            sb.append(String.format("%d %s", secondsCount, secondsCount == 1 ? t("time.second")[0] : t("time.seconds")[0]));
        }

        // Only an input of exactly 0 gives "0 <seconds>"; any other input is built solely from its
        // non-zero units.
        if (secondsIn == 0) {
            sb.append(String.format("%s", "0 " + t("time.seconds")[0]));
        }

        return sb.toString();
    }

    public static PhoenixCrates getPlugin() {
        return PhoenixCrates.getLegacyInstance();
    }
}
