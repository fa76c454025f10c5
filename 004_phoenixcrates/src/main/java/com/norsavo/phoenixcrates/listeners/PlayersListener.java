/*
 * Handles player join and quit events for per-player data and admin notices. On join, a
 * lowest-priority handler starts an asynchronous fetch of the player's data through the players
 * manager, and another shows a clickable reminder 50 ticks later when the join reminder is
 * enabled. Two default-priority handlers tell admins about an available update and suggest a
 * language when none is configured. On quit, a monitor-priority handler disposes the cached data,
 * so the join fetch and the quit disposal bracket each player's session.
 */
package com.norsavo.phoenixcrates.listeners;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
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

/**
 * Represents the listener for all events relates to players.
 */
public class PlayersListener implements Listener {

    /**
     * Stores the Players Manager instance.
     */
    private final PlayersManager manager;

    /**
     * Loads the given Players Manager instance.
     *
     * @param manager Players Manager instance.
     */
    public PlayersListener(PlayersManager manager) {
        this.manager = manager;
    }

    /**
     * LOWEST priority makes this run before join handlers at higher priorities; the reminder
     * itself is scheduled 50 ticks later, about 2.5 seconds at the standard 20 ticks per second.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    protected void onRemindPlayer(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (manager.getPlugin().getConfiguration().isJoinReminder()) {
            manager.getPlugin().getScheduler().runSync(() -> {
                // The message is one component tree: a copy of welcome is the root, and the other
                // parts are appended in order with addExtra, so each link keeps its own hover and
                // click events.
                TextComponent welcome = new TextComponent("Phoenix Crates Lite:\n\n");

                TextComponent liteInfo = new TextComponent(ChatColor.GRAY + "You're currently using the Lite version of our plugin. ");
                TextComponent premiumLink = new TextComponent("For enhanced features and stunning animations, don't miss out on our " + ChatColor.YELLOW + "premium or pro version" + ChatColor.GRAY + "!\n\n");

                // setColor is only the default for this component; the inline YELLOW and GRAY
                // codes in the text override it, which is why the text switches back to GRAY after
                // the highlighted part.
                premiumLink.setColor(ChatColor.GRAY);
                premiumLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent("Click to visit our premium/pro version website")}));
                premiumLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.vendor-site.example/products/store"));

                TextComponent discordLink = new TextComponent("Join our friendly Discord community for support, giveaways, and more.");

                discordLink.setColor(ChatColor.DARK_PURPLE);
                discordLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent("Click to join our Discord")}));
                discordLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://vendor-site.example/media/community"));

                TextComponent fullMessage = new TextComponent(welcome);

                fullMessage.addExtra(liteInfo);
                fullMessage.addExtra(premiumLink);
                fullMessage.addExtra(discordLink);
                fullMessage.addExtra(ChatColor.DARK_PURPLE + " Enjoy the plugin!");

                // The blank lines before and after set the reminder apart from other join
                // messages.
                player.sendMessage(" ");
                player.spigot().sendMessage(fullMessage);
                // Sent as plain text after the component, so it carries no click or hover
                // behaviour.
                player.sendMessage(ChatColor.DARK_GRAY + "Change this message at config.yml `join-reminder`)");
                player.sendMessage(" ");
            }, 50L);
        }
    }

    /**
     * Event triggered whenever the player join the server. Fetches their data
     * asynchronously.
     *
     * @param event Event information.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    protected void onPlayerJoin1(PlayerJoinEvent event) {
        // The fetch is asynchronous, so the player's data may not be loaded yet when later join
        // handlers run.
        Player player = event.getPlayer();

        // Stores in the memory all the player's data.
        manager.fetchPlayerDataAsync(player);
    }

    @EventHandler
    protected void onPlayerJoin2(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Notifies admins if there is a new version of the plugin available.
        if (Crates.getConfiguration().isNotifyIfNewVersion() && manager.getPlugin().needUpdate() && player.hasPermission("phoenixcrates.admin")) {
            // All three conditions must hold: the notify option enabled, an update reported as
            // needed, and the admin permission; the notice then appears 20 ticks after join.
            Crates.getScheduler().runSync(() -> {
                Translations.send(player, "");
                Translations.send(player, "§aNew version available for Phoenix Crates!");
                Translations.send(player, "§7Your current version is " + manager.getPlugin().getCurrentVersion() + ", you can upgrade it to version " + manager.getPlugin().getAvailableVersion());
                Translations.send(player, "§7-> Update at: " + "https://www.vendor-site.example/products/store");
                Translations.send(player, "");
            }, 20L);
        }
    }

    @EventHandler
    protected void onPlayerJoin3(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // If there is no language defined then, for administrators, looks up a language
        // by the host address and suggests changing to it.
        if (Crates.getConfiguration().getLanguage() == Language.UNDEFINED && player.hasPermission("phoenixcrates.admin")) {
            // The lookup returns a future, and whenComplete runs its callback on whichever thread
            // completes it, so the chat messages are sent through runSync. If the lookup fails,
            // language is null and nothing is sent.
            Language.fetchLanguageByHostAddress().whenComplete((language, throwable) -> {
                if (language == null || language == Language.UNDEFINED) return;

                Crates.getScheduler().runSync(() -> {
                    player.sendMessage(" ");
                    player.sendMessage("§eNo default language defined for Phoenix Crates.");
                    // Both clickable lines run the same command built from the lowercase enum
                    // name; a constant named FR would give "/phoenixcrates setlanguage fr".
                    player.spigot().sendMessage(new ComponentBuilder("§aLuckily we found one here that suits your profile.")
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§dClick to change language!").create()))
                            .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixcrates setlanguage " + language.name().toLowerCase()))
                            .create());
                    player.spigot().sendMessage(new ComponentBuilder("§aClick here to define your language to §2" + language.getDisplayName() + "§a.")
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§dClick to change language!").create()))
                            .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixcrates setlanguage " + language.name().toLowerCase()))
                            .create());
                    player.sendMessage(" ");
                }, 20L);
            });
        }
    }

    /**
     * Event triggered whenever the player disconnect from the server. Disposes
     * their cached data.
     *
     * @param event Event information.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onPlayerQuit(PlayerQuitEvent event) {
        // MONITOR priority makes this run after the other quit handlers, so they can still read
        // the cached data before it is disposed.
        manager.disposeCachedPlayerData(event.getPlayer());
    }

}
