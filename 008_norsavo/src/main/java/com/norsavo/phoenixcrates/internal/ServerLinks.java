/*
 * Static helpers drive linking the server through the `ServerLinkManager` owned by the running
 * `BukkitPlatform`. All text comes from `Translations` keys, filled with placeholder and value
 * pairs. `request` sends a "requesting" notice and asks the manager for a code. The asynchronous
 * result is moved onto the main thread and handed to `deliver`. `deliver` reports a failure
 * reason, or prints the code for the console or sends a clickable link to a player. `announce`
 * broadcasts the link status. The limit hint and lore appear only on Lite while the server is
 * unlinked and a manager exists.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.BukkitPlatform;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.utils.api.ServerLinkClient;
import com.norsavo.phoenixcrates.lib.common.utils.api.ServerLinkManager;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Server link flow reported through translated chat messages.
 */
public final class ServerLinks {

    /**
     * This is the same permission string as the safe-mode admin permission; it selects which
     * players receive `announce`.
     */
    public static final String PERMISSION = "phoenixcrates.admin";

    /** Command shown in the limit hints. */
    public static final String COMMAND = "/crates link";

    /**
     * Holds only static methods and is never instantiated.
     */
    private ServerLinks() {
    }

    /**
     * The manager started by the platform, or {@code null} when there is no running platform.
     */
    public static ServerLinkManager manager() {
        BukkitPlatform platform = BukkitPlatform.getInstance();
        return platform == null ? null : platform.getServerLinkManager();
    }

    public static boolean isLinked() {
        ServerLinkManager manager = manager();
        return manager != null && manager.isLinked();
    }

    /**
     * Sends the link status to the console and to every online admin, on the main thread.
     */
    public static void announce(ServerLinkManager manager) {
        // The lines are built once on the main thread and reused for the console and for each
        // admin.
        Crates.getScheduler().runSync(() -> {
            String[] lines = manager.isLinked()
                    ? Translations.t("server-link.linked", "%prefix%", prefix(), "%bonus%", bonus())
                    : Translations.t("server-link.unlinked", "%prefix%", prefix(), "%bonus%", bonus());
            Translations.send(Bukkit.getConsoleSender(), lines);
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission(PERMISSION)) {
                    Translations.send(player, lines);
                }
            }
        });
    }

    /**
     * Requests a link code and delivers it to the sender on the main thread.
     */
    public static void request(CommandSender sender) {
        ServerLinkManager manager = manager();
        // With no manager, the sender gets no message at all.
        if (manager == null) {
            return;
        }
        if (manager.isLinked()) {
            Translations.send(sender, Translations.t("server-link.already-linked", "%prefix%", prefix(), "%bonus%", bonus()));
            return;
        }
        Translations.send(sender, Translations.t("server-link.requesting", "%prefix%", prefix()));
        // The server MOTD is passed with the request. The completion may run off the main thread,
        // so it hops back with `runSync` before messaging.
        manager.requestCode(Bukkit.getMotd()).whenComplete((code, ex) ->
                Crates.getScheduler().runSync(() -> deliver(sender, code, ex)));
    }

    /**
     * Tells the sender how to link the server, on Lite while it is not linked yet.
     */
    public static void sendLimitHint(CommandSender sender) {
        if (!showHint()) {
            return;
        }
        Translations.send(sender, Translations.t("server-link.limit-hint", "%prefix%", prefix(), "%command%", COMMAND));
    }

    /**
     * Empty when linked, on the full edition, or without a link manager.
     */
    public static List<String> limitLore() {
        if (!showHint()) {
            return Collections.emptyList();
        }
        return Arrays.asList(Translations.t("server-link.limit-lore", "%command%", COMMAND));
    }

    private static boolean showHint() {
        // All three conditions must hold: Lite edition, a manager exists, and the server is not
        // linked.
        return PremiumTeaser.isLite() && manager() != null && !isLinked();
    }

    private static void deliver(CommandSender sender, ServerLinkClient.LinkCode code, Throwable ex) {
        // A missing code or URL counts as a failure just like an exception, and `reason` turns a
        // null exception into "?".
        if (ex != null || code == null || code.getCode() == null || code.getLinkUrl() == null) {
            Translations.send(sender, Translations.t("server-link.failed", "%prefix%", prefix(), "%reason%", reason(ex)));
            return;
        }
        String url = code.getLinkUrl();
        String site = entrySite(url, code.getCode());
        long minutes = minutesLeft(code.getExpiresAt());
        // Senders that are not players, such as the console, cannot click, so they get the URL and
        // code as plain text.
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("server-link.code-console", "%prefix%", prefix(), "%url%", url, "%code%", code.getCode(), "%site%", site));
            Translations.send(sender, Translations.t("server-link.code-expiry", "%prefix%", prefix(), "%minutes%", minutes));
            return;
        }

        Player player = (Player) sender;
        // Only the first line of the hover translation is used as the tooltip.
        sendClickable(player, Translations.t("server-link.code-click", "%prefix%", prefix()), Translations.t("server-link.code-hover")[0], url);
        Translations.send(player, Translations.t("server-link.code-manual", "%prefix%", prefix(), "%code%", code.getCode(), "%site%", site));
        Translations.send(player, Translations.t("server-link.code-expiry", "%prefix%", prefix(), "%minutes%", minutes));
        PremiumTeaser.sendBedrockUrl(player, url);
    }

    private static String bonus() {
        // Only the first line of the translation is used, so it can be inserted as a single
        // placeholder value.
        return Translations.t("server-link.bonus")[0];
    }

    private static String prefix() {
        return Translations.t("plugin-prefix")[0];
    }

    /**
     * Strips the trailing code segment from the link URL to get the entry site.
     */
    private static String entrySite(String linkUrl, String code) {
        String suffix = "/" + code;
        // For example, with code ABC12, "site/link/ABC12" becomes "site/link". If the URL lacks
        // that suffix, it is kept whole.
        String site = linkUrl.endsWith(suffix) ? linkUrl.substring(0, linkUrl.length() - suffix.length()) : linkUrl;
        return PremiumTeaser.readableUrl(site);
    }

    /**
     * Minutes until the code expires, rounded up; falls back on the manager's poll window
     * when the expiry is missing or unparsable.
     */
    private static long minutesLeft(String expiresAt) {
        // Used when the expiry is absent or unparsable: the poll window in minutes, rounded down
        // by `toMinutes`.
        long fallback = TimeUnit.MILLISECONDS.toMinutes(ServerLinkManager.POLL_WINDOW_MILLIS);
        if (expiresAt == null) {
            return fallback;
        }
        try {
            long seconds = Duration.between(OffsetDateTime.now(), OffsetDateTime.parse(expiresAt)).getSeconds();
            // This rounds up to at least one minute: 61 s gives (61+59)/60 = 2, and an expiry 120
            // s in the past gives -61/60 = -1, which becomes 1.
            return Math.max(1L, (seconds + 59L) / 60L);
        } catch (DateTimeParseException ex) {
            return fallback;
        }
    }

    private static String reason(Throwable ex) {
        Throwable cause = ex;
        // Unwraps nested `CompletionException` layers from the future so the message comes from
        // the underlying cause.
        while (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        // A null exception gives "?", and a cause without a message falls back to its simple class
        // name.
        return cause == null || cause.getMessage() == null ? (cause == null ? "?" : cause.getClass().getSimpleName()) : cause.getMessage();
    }

    private static void sendClickable(Player player, String[] lines, String hover, String url) {
        // One tooltip array is built and shared by every component on every line.
        BaseComponent[] tooltip = TextComponent.fromLegacyText(hover);
        for (String line : lines) {
            BaseComponent[] components = TextComponent.fromLegacyText(line);
            for (BaseComponent component : components) {
                // `fromLegacyText` splits a line at formatting changes, so each piece gets the
                // click and hover to keep the whole line clickable.
                component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, tooltip));
            }
            player.spigot().sendMessage(components);
        }
    }
}
