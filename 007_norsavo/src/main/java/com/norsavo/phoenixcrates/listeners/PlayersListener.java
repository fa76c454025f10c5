/*
 * Reacts to players joining and leaving, using the players manager for per-player data and the
 * plugin scheduler for delayed chat output. On join, it starts an asynchronous fetch of the
 * player's data before other handlers run. It may also send three separate notices: a Lite-edition
 * reminder, an update notice for admins, and a language suggestion for admins. Each notice is sent
 * through `runSync` with the player and a delay, so the text appears shortly after joining. On
 * quit, the cached data is dropped after every other handler has seen the event.
 */
package com.norsavo.phoenixcrates.listeners;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.commands.subcommands.SetLanguageCommand;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.PlayersManager;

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

public class PlayersListener implements Listener {

    /**
     * Supplies the data fetch and disposal calls and, through `getPlugin()`, the configuration,
     * scheduler and version information.
     */
    private final PlayersManager manager;

    public PlayersListener(PlayersManager manager) {
        this.manager = manager;
    }

    /**
     * LOWEST priority makes this run before other join handlers, so the fetch starts as early as
     * possible; because it is asynchronous, the join event is not held up while data loads.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    protected void onPlayerJoin1(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        manager.fetchPlayerDataAsync(player);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    protected void onRemindPlayer(PlayerJoinEvent event) {
        // Only the Lite edition shows this reminder; every other edition returns at once, before
        // the configuration is read.
        if (Crates.getPlugin().getEdition() != Edition.LITE) return;

        Player player = event.getPlayer();

        // The `join-reminder` setting can turn the block off; when it is on, the whole message is
        // built and sent inside the scheduled task, 50 units after joining.
        if (manager.getPlugin().getConfiguration().isJoinReminder())
            manager.getPlugin().getScheduler().runSync(player, () -> {
                TextComponent welcome = new TextComponent("Phoenix Crates Lite:\n\n");

                TextComponent liteInfo = new TextComponent(ChatColor.GRAY + "You're currently using the Lite version of our plugin. ");

                TextComponent premiumLink = new TextComponent("For enhanced features and stunning animations, don't miss out on our " + ChatColor.YELLOW + "premium version" + ChatColor.GRAY + "!\n\n");

                // The text above embeds colour codes mid-string; this base colour covers the parts
                // that follow those codes' reset points, such as the trailing "!".
                premiumLink.setColor(ChatColor.GRAY);

                premiumLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[] {
                        new TextComponent("Click to visit our premium version website")
                }));

                premiumLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.vendor.example/products/crates-plugin"));

                TextComponent discordLink = new TextComponent("Join our friendly Discord community for support, giveaways, and more.");

                discordLink.setColor(ChatColor.DARK_PURPLE);

                discordLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[] {
                        new TextComponent("Click to join our Discord")
                }));

                discordLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://vendor.example/media/discord"));

                // The welcome component is copied into a new root, and the other parts are
                // appended as extras in this order, so the player sees header, info, premium link,
                // community link and closing line as one clickable message.
                TextComponent fullMessage = new TextComponent(welcome);
                fullMessage.addExtra(liteInfo);
                fullMessage.addExtra(premiumLink);
                fullMessage.addExtra(discordLink);
                fullMessage.addExtra(ChatColor.DARK_PURPLE +" Enjoy the plugin!");

                // The blank lines before and after frame the block, and the grey line tells admins
                // which config key controls it.
                player.sendMessage(" ");
                player.spigot().sendMessage(fullMessage);
                player.sendMessage(ChatColor.DARK_GRAY +"Change this message at config.yml `join-reminder`)");
                player.sendMessage(" ");
            }, 50);
    }

    @EventHandler
    protected void onPlayerJoin2(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // All three conditions must hold; with short-circuit evaluation, the version check and the
        // permission check only run when update notifications are enabled.
        if (Crates.getConfiguration().isNotifyIfNewVersion() && manager.getPlugin().needUpdate() && player.hasPermission("phoenixcrates.admin"))
            Crates.getScheduler().runSync(player, () -> {
                Translations.send(player, "");
                Translations.send(player, "§aNew version available for Phoenix Crates!");
                Translations.send(player, "§7Your current version is " + manager.getPlugin().getCurrentVersion() + ", you can upgrade it to version " + manager.getPlugin().getAvailableVersion());
                Translations.send(player, "§7-> Update at: https://www.vendor.example/products/crates-plugin");
                Translations.send(player, "");
            }, 20);
    }

    @EventHandler
    protected void onPlayerJoin3(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The language lookup by host address only starts when no language is configured and the
        // joining player is an admin, so ordinary players never trigger it.
        if (Crates.getConfiguration().getLanguage() == Language.UNDEFINED && player.hasPermission("phoenixcrates.admin"))
            Language.fetchLanguageByHostAddress().whenComplete((language, throwable) -> {
                // The fetched value is gated only by the availability check, and `throwable` is
                // not inspected; because `whenComplete` may run off the main thread, the messages
                // are then scheduled through `runSync`.
                if (!SetLanguageCommand.Languages.isAvailable(language))
                    return;

                Crates.getScheduler().runSync(player, () -> {
                    player.sendMessage(" ");
                    player.sendMessage("§eNo default language defined for Phoenix Crates.");
                    player.spigot().sendMessage(
                            new ComponentBuilder("§aLuckily we found one here that suits your profile.")
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§dClick to change language!").create()))
                                    .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixcrates setLanguage " + language.name().toLowerCase()))
                                    .create()
                    );
                    player.spigot().sendMessage(
                            new ComponentBuilder("§aClick here to define your language to §2" + language.getDisplayName() + "§a.")
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§dClick to change language!").create()))
                                    .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixcrates setLanguage " + language.name().toLowerCase()))
                                    .create()
                    );
                    player.sendMessage(" ");
                }, 20);
            });
    }

    /**
     * MONITOR runs after all other priorities, so other quit handlers can still read the cached
     * data before it is disposed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onPlayerQuit(PlayerQuitEvent event) {
        manager.disposeCachedPlayerData(event.getPlayer());
    }
}
