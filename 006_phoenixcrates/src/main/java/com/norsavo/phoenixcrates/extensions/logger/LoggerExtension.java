/*
 * Writes a log line and can post a Discord webhook message each time a player opens a crate or
 * receives a reward from one. init builds the settings, the log writer and an event listener, and
 * load must run after it: load validates the settings, opens the log file and only then registers
 * the listener. Each event fills its configured format string with player, crate and reward
 * details. The line goes to the log file and, if enabled, becomes the description of an embed sent
 * on a background thread. unload closes the writer and the settings worker and unregisters the
 * listener, skipping any that init never created.
 */
package com.norsavo.phoenixcrates.extensions.logger;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.events.CrateOpenEvent;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardPlayerEvent;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.sdk.plugin.extensions.Extension;
import com.norsavo.phoenixcrates.extensions.logger.configurations.LoggerConfiguration;
import com.norsavo.phoenixcrates.extensions.logger.internal.DiscordWebhook;
import com.norsavo.phoenixcrates.extensions.logger.internal.LogHandler;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.Validate;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class LoggerExtension extends Extension {

    private final ServerPlugin plugin;

    private LoggerConfiguration configuration;
    private AsyncQueueConfigurationWorker configurationWorker;

    private LogHandler logHandler;

    private Listener registeredListener;

    public LoggerExtension(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {

        this.configuration = new LoggerConfiguration();
        this.logHandler = new LogHandler();
        this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, configuration, "logger.yml");


        // The anonymous listener reads the configuration and log handler fields at event time, so
        // it only works once load has initialized the log handler.
        this.registeredListener = new Listener() {
            @EventHandler
            public void onCrateOpen(CrateOpenEvent event) {
                // An empty open-crate format turns off both the file line and the webhook post for
                // this event.
                if(configuration.getOpenCrateLogFormat().isEmpty()) return;
                CrateInstance crate = event.getCrate();
                // The casts truncate toward zero, so a crate at x = -3.7 is logged as -3.
                String serializedLocation = String.format("%s, %d, %d, %d", crate.getLocation().getWorld().getName(), (int) crate.getLocation().getX(), (int) crate.getLocation().getY(), (int) crate.getLocation().getZ());
                String message = configuration.getOpenCrateLogFormat()
                        .replace("%player%", event.getPlayer().getName())
                        .replace("%crate_name%", ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', crate.getType().getDisplayName())))
                        .replace("%crate_id%", crate.getType().getIdentifier())
                        .replace("%location%", serializedLocation);
                logHandler.log(Level.INFO, message);
                if(configuration.isDiscordWebhookEnabled()) notifyDiscordByWebhook(message);
            }

            @EventHandler
            public void onPlayerReceiveReward(CrateRewardPlayerEvent event) {
                // An empty reward format turns off logging and the webhook for rewards.
                if(configuration.getWonRewardLogFormat().isEmpty()) return;
                CrateInstance crate = event.getCrate();
                BaseReward reward = event.getReward();
                String message = configuration.getWonRewardLogFormat()
                        .replace("%player%", event.getPlayer().getName())
                        .replace("%reward_name%", ChatColor.stripColor(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', ItemBuilder.of(reward.getDisplayItem().build()).getDisplayName()))))
                        .replace("%reward_id%", reward.getIdentifier())
                        .replace("%reward_amount%", String.valueOf(reward.getDisplayItem().getAmount()))
                        .replace("%crate_name%", ChatColor.stripColor(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', crate.getType().getDisplayName()))))
                        .replace("%crate_id%", crate.getType().getIdentifier());
                logHandler.log(Level.INFO, message);
                if(configuration.isDiscordWebhookEnabled()) notifyDiscordByWebhook(message);
            }
        };
    }

    @Override
    public void load() throws Exception {
        // If validation throws, load stops before the log folder is touched or the listener is
        // registered.
        this.configurationWorker.validate();
        this.logHandler.init(new File(plugin.getDataFolder(), "logs"));
        // The listener is registered last because its handlers write through the writer that the
        // previous line opens.
        this.plugin.getEventBus().registerListener(registeredListener);
    }

    @Override
    public void unload() {
        // The null checks let unload run even if init or load never completed.
        if(this.logHandler != null) this.logHandler.close();
        if(this.configurationWorker != null) {
            this.configurationWorker.close();
        }
        if(this.registeredListener != null) this.plugin.getEventBus().unregisterListener(registeredListener);
    }

    @Override
    public void reload() throws Exception {

    }

    /**
     * The webhook and embed are built on the event's thread and only the HTTP call is handed to
     * the async service. A failed Validate check throws IllegalArgumentException, which the outer
     * catch logs, so a bad URL never escapes into the event handler.
     */
    private void notifyDiscordByWebhook(String message) {
        if(configuration.getDiscordWebhookUrl().isEmpty()) return;
        try {
            Validate.isTrue(isValidURL(configuration.getDiscordWebhookUrl()), "Discord Webhook Url is invalid.");
            boolean avatarUrlAbsent = configuration.getDiscordWebhookAvatarUrl().isEmpty();
            // An empty avatar URL is allowed and leaves the webhook's avatar unset.
            Validate.isTrue(avatarUrlAbsent || isValidURL(configuration.getDiscordWebhookAvatarUrl()), "Discord Webhook Avatar Url is invalid.");

            DiscordWebhook webhook = new DiscordWebhook(configuration.getDiscordWebhookUrl());
            webhook.setUsername(configuration.getDiscordWebhookUsername());
            if(!avatarUrlAbsent) webhook.setAvatarUrl(configuration.getDiscordWebhookAvatarUrl());

            DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
            embed.setTitle(configuration.getDiscordWebhookEmbed().getTitle());
            // Only %message% in the embed description is replaced, so a description without it
            // never shows the log line.
            embed.setDescription(configuration.getDiscordWebhookEmbed().getDescription().replace("%message%", message));
            embed.setColor(configuration.getDiscordWebhookEmbed().getColor());
            webhook.addEmbed(embed);
            Utilities.getAsyncService().execute(() -> {
                try {
                    webhook.execute();
                } catch (IOException e) {
                    plugin.getLogger().error("Error executing discord webhook", e);
                }
            });
        } catch (Exception e) {
            plugin.getLogger().error("Error saving discord webhook", e);
        }
    }

    /**
     * A string passes only if it parses as a URL and also converts to a URI. Any exception gives
     * false, so a string with no scheme, such as "example", fails.
     */
    public static boolean isValidURL(String urlString) {
        try {
            URL url = new URL(urlString);
            url.toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
