/*
 * Handles player join and quit events. On join, the lowest-priority handler starts an asynchronous
 * fetch of the player's data through the manager. Four more join handlers each send one kind of
 * chat notice to players with the "phoenixcrates.admin" permission: a free-edition reminder, an
 * update notice, a language suggestion and a broken-rewards report. Each notice is gated by its
 * own config or state checks and is sent later through the scheduler's runSync. On quit, the
 * cached data for that player is disposed. The manager is the only state the handlers share.
 */
package com.norsavo.phoenixcrates.listeners;

import com.norsavo.phoenixcrates.BukkitPlatform;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.commands.subcommands.SetLanguageCommand;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.RewardHealthReport;
import com.norsavo.phoenixcrates.internal.UpdateNotices;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A listener for player events.
 */
public class PlayersListener implements Listener {
    /**
     * Source of both the per-player data cache and the plugin instance that the reminder reads its
     * configuration and scheduler from.
     */
    private final PlayersManager manager;

    public PlayersListener(PlayersManager manager) {
        this.manager = manager;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    protected void onPlayerJoin1(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // LOWEST priority lets the fetch start before join handlers at normal priority run.
        this.manager.fetchPlayerDataAsync(player);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    protected void onRemindPlayer(PlayerJoinEvent event) {
        // The reminder is shown only in the LITE edition, only with join-reminder enabled and only
        // to admins.
        if (Crates.getPlugin().getEdition() != Edition.LITE) return;
        Player player = event.getPlayer();

        if (!this.manager.getPlugin().getConfiguration().isJoinReminder()) return;
        if (!player.hasPermission("phoenixcrates.admin")) return;
        // Runs 50 ticks later, which is 2.5 seconds at Bukkit's 20 ticks per second, so the player
        // may already have left, hence the isOnline check.
        this.manager.getPlugin().getScheduler().runSync(player, () -> {
            if (!player.isOnline()) return;
            TextComponent textComponent = new TextComponent("Phoenix Crates Free:\n\n");
            TextComponent freeCratesWarning = new TextComponent("" + ChatColor.GRAY + "You're currently using the free version of our plugin. ");
            TextComponent premiumCratesURL = new TextComponent("For enhanced features and stunning animations, don't miss out on our " +
                    ChatColor.YELLOW + "premium version" + ChatColor.GRAY + "!\n\n");
            premiumCratesURL.setColor(ChatColor.GRAY);
            premiumCratesURL.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder("Click to visit our premium version website").create()));
            premiumCratesURL.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL,
                    "https://www.plugins.example/products/crates"));
            TextComponent discordURL = new TextComponent("Join our friendly Discord community for support, giveaways, and more.");

            discordURL.setColor(ChatColor.DARK_PURPLE);
            discordURL.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder("Click to join our Discord").create()));
            discordURL.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL,
                    "https://plugins.example/media/discord"));

            // The copied header becomes the parent that the warning, both link parts and the
            // closing text are appended to, so one chat message carries every clickable part.
            textComponent = new TextComponent(textComponent);
            textComponent.addExtra(freeCratesWarning);
            textComponent.addExtra(premiumCratesURL);
            textComponent.addExtra(discordURL);

            textComponent.addExtra(ChatColor.DARK_PURPLE + " Enjoy the plugin!");
            player.sendMessage(" ");
            player.spigot().sendMessage(textComponent);
            PremiumTeaser.sendBedrockUrl(player, "https://www.plugins.example/products/crates");
            PremiumTeaser.sendBedrockUrl(player, "https://plugins.example/media/discord");
            player.sendMessage(ChatColor.DARK_GRAY + "Change this message at config.yml `join-reminder`)");
            player.sendMessage(" ");
        }, 50L);
    }

    @EventHandler
    protected void onPlayerJoin2(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        UpdateNotifier notifier = BukkitPlatform.getInstance().getUpdateNotifier();
        // Returns early if there is no update notifier or if notify-if-new-version is off.
        if (notifier == null || !Crates.getConfiguration().isNotifyIfNewVersion()) return;
        if (!player.hasPermission("phoenixcrates.admin")) return;
        // Shows a notice either when a newer version exists or right after an update, and
        // otherwise does nothing.
        if (!notifier.needUpdate() && !notifier.isJustUpdated()) return;
        Crates.getScheduler().runSync(player, () -> UpdateNotices.join(player, notifier), 20L);
    }

    @EventHandler
    protected void onPlayerJoin3(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Suggests a language only while the configured language is still UNDEFINED.
        if (Crates.getConfiguration().getLanguage() != Language.UNDEFINED) return;
        if (!player.hasPermission("phoenixcrates.admin")) return;
        // The lookup completes asynchronously and its callback may run off the main thread, so the
        // messages are handed to runSync with a 20-tick delay.
        Language.fetchLanguageByHostAddress().whenComplete((language, throwable) -> {
            if (!SetLanguageCommand.Languages.isAvailable(language)) return;
            Crates.getScheduler().runSync(player, () -> {
                player.sendMessage(" ");
                player.sendMessage("§eNo default language defined for Phoenix Crates.");
                // Both clickable lines run the same command with the enum name lowercased, so a
                // constant named ENGLISH gives "/phoenixcrates setLanguage english".
                player.spigot().sendMessage(new ComponentBuilder("§aLuckily we found one here that suits your profile.")
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§dClick to change language!").create()))
                        .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixcrates setLanguage " + language.name().toLowerCase()))
                        .create()
                );
                player.spigot().sendMessage(new ComponentBuilder("§aClick here to define your language to §2" + language.getDisplayName() + "§a.")
                        .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§dClick to change language!").create()))
                        .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixcrates setLanguage " + language.name().toLowerCase()))
                        .create()
                );
                player.sendMessage(" ");
            }, 20L);
        });
    }

    @EventHandler
    protected void onBrokenRewardsReminder(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Skipped in safe mode and whenever no reward is marked broken.
        if (Crates.getPlugin().isSafeMode()) return;
        if (RewardHealth.getBroken().isEmpty()) return;
        if (!player.hasPermission("phoenixcrates.admin")) return;
        // With delays of 20, 20, 50 and 60 ticks, this report is the last join notice an admin
        // receives.
        Crates.getScheduler().runSync(player, () -> RewardHealthReport.join(player), 60L);
    }

    /**
     * MONITOR runs after every other priority, so other quit handlers can still read the cached
     * data before it is disposed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onPlayerQuit(PlayerQuitEvent event) {
        this.manager.disposeCachedPlayerData(event.getPlayer());
    }
}
