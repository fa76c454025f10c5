/*
 * Builds update notices for the console and for joining players from an UpdateNotifier, passing
 * every text through Translations with tokens for prefix, versions, URL and changelog command. On
 * join a player may get two notices. The first is an "updated" notice, claimed once per player
 * UUID through the notifier, that runs the changelog command when clicked. The second is an
 * "available" notice that opens the download URL. Bedrock players also get plain-text follow-ups.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.lib.common.utils.api.UpdateNotifier;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class UpdateNotices {

    /**
     * Serves both as the %command% text and as the RUN_COMMAND click action, so the shown command
     * and the clicked one stay the same.
     */
    public static final String CHANGELOG_COMMAND = "/phoenixcrates changelog";

    private UpdateNotices() {
    }

    public static void console(UpdateNotifier notifier) {
        Translations.send(Bukkit.getConsoleSender(), Translations.t("update-notice.console",
                "%prefix%", prefix(),
                "%current%", display(notifier.getCurrentVersionTag()),
                "%latest%", display(notifier.getLatest()),
                "%url%", notifier.updateUrl()));
    }

    public static void consoleUpdated(UpdateNotifier notifier) {
        Translations.send(Bukkit.getConsoleSender(), Translations.t("update-notice.console-updated",
                "%prefix%", prefix(),
                "%previous%", display(notifier.getPreviousVersion()),
                "%current%", display(notifier.getCurrentVersionTag()),
                "%command%", CHANGELOG_COMMAND));
    }

    public static void join(Player player, UpdateNotifier notifier) {
        // The notifier decides per UUID whether this player still has the updated notice to claim.
        if (notifier.claimUpdatedNotice(player.getUniqueId())) {
            sendClickable(player, Translations.t("update-notice.updated",
                            "%prefix%", prefix(),
                            "%previous%", display(notifier.getPreviousVersion()),
                            "%current%", display(notifier.getCurrentVersionTag())),
                    Translations.t("update-notice.updated-hover")[0],
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, CHANGELOG_COMMAND));
            // Bedrock players also receive the changelog command as a plain message in addition to
            // the clickable line.
            if (Bedrock.isBedrock(player)) Translations.send(player, Translations.t("bedrock-command",
                    "%prefix%", prefix(), "%command%", CHANGELOG_COMMAND));
        }

        if (notifier.needUpdate()) {
            String url = notifier.updateUrl();
            sendClickable(player, Translations.t("update-notice.available",
                            "%prefix%", prefix(),
                            "%current%", display(notifier.getCurrentVersionTag()),
                            "%latest%", display(notifier.getLatest()),
                            "%url%", url),
                    Translations.t("update-notice.available-hover", "%url%", url)[0],
                    new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            // The URL is also handed to PremiumTeaser.sendBedrockUrl with the player.
            PremiumTeaser.sendBedrockUrl(player, url);
        }
    }

    public static String display(String tag) {
        // A null tag shows as "?". Otherwise the tag is trimmed, and a leading v or V is dropped
        // only before a digit, so " v1.2 " becomes "1.2" while "v" and "vx" stay as they are.
        if (tag == null) return "?";
        String trimmed = tag.trim();
        if (trimmed.length() > 1 && (trimmed.charAt(0) == 'v' || trimmed.charAt(0) == 'V') && Character.isDigit(trimmed.charAt(1))) {
            return trimmed.substring(1);
        }
        return trimmed;
    }

    public static String prefix() {
        // Only the first line of the "plugin-prefix" translation is used.
        return Translations.t("plugin-prefix")[0];
    }

    private static void sendClickable(Player player, String[] lines, String hover, ClickEvent click) {
        // The hover text is parsed once and shared by every line. Each line is parsed from legacy
        // codes, and every component gets the click and hover, so the whole line is clickable.
        // Each line is sent as its own message.
        BaseComponent[] hoverText = TextComponent.fromLegacyText(hover);
        for (String line : lines) {
            BaseComponent[] parts = TextComponent.fromLegacyText(line);
            for (BaseComponent part : parts) {
                part.setClickEvent(click);
                part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText));
            }
            player.spigot().sendMessage(parts);
        }
    }
}
