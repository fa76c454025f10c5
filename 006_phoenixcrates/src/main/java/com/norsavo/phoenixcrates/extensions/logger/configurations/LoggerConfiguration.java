/*
 * Holds the logger's settings: two message formats and the Discord webhook options, including a
 * nested embed. Each field is bound by @ConfigField to a dotted path, so log-format.open-crate is
 * the open-crate key under log-format. The constructor supplies the defaults, and LoggerExtension
 * reads the values through the getters.
 */
package com.norsavo.phoenixcrates.extensions.logger.configurations;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.awt.Color;

public class LoggerConfiguration extends Configuration {

    /**
     * Holds the format for crate openings. The placeholders filled by the extension are %player%,
     * %crate_name%, %crate_id% and %location%. An empty value disables this log.
     */
    @ConfigField(path = "log-format.open-crate")
    private final String openCrateLogFormat;
    /**
     * Holds the format for rewards. The extension fills %player%, %reward_name%, %reward_id%,
     * %reward_amount%, %crate_name% and %crate_id%.
     */
    @ConfigField(path = "log-format.won-reward")
    private final String wonRewardLogFormat;

    @ConfigField(path = "discord-webhook.enabled")
    private final boolean discordWebhookEnabled;
    @ConfigField(path = "discord-webhook.url")
    private final String discordWebhookUrl;
    @ConfigField(path = "discord-webhook.avatar-url")
    private final String discordWebhookAvatarUrl;
    @ConfigField(path = "discord-webhook.username")
    private final String discordWebhookUsername;
    @ConfigField(path = "discord-webhook.embed")
    private final DiscordEmbed discordWebhookEmbed;

    /**
     * By default the webhook is disabled and its URL is empty. Even if it is enabled, nothing is
     * posted until a URL is set, because notifyDiscordByWebhook returns early on an empty URL.
     */
    public LoggerConfiguration() {
        this.openCrateLogFormat = "%player% opened a crate %crate_name% (%crate_id%) at %location%.";
        // This default leaves out %reward_amount%, although the extension would replace it.
        this.wonRewardLogFormat = "%player% got the reward %reward_name% (%reward_id%) on crate %crate_name% (%crate_id%).";
        this.discordWebhookEnabled = false;
        this.discordWebhookUrl = "";
        this.discordWebhookAvatarUrl = "";
        this.discordWebhookUsername = "Phoenix Crates - Logger";
        this.discordWebhookEmbed = new DiscordEmbed();
    }

    @Override
    public LoggerConfiguration clone() {
        return new LoggerConfiguration();
    }

    public String getOpenCrateLogFormat() {
        return openCrateLogFormat;
    }

    public String getWonRewardLogFormat() {
        return wonRewardLogFormat;
    }

    public boolean isDiscordWebhookEnabled() {
        return discordWebhookEnabled;
    }

    public String getDiscordWebhookUrl() {
        return discordWebhookUrl;
    }

    public String getDiscordWebhookAvatarUrl() {
        return discordWebhookAvatarUrl;
    }

    public String getDiscordWebhookUsername() {
        return discordWebhookUsername;
    }

    public DiscordEmbed getDiscordWebhookEmbed() {
        return discordWebhookEmbed;
    }

    public static class DiscordEmbed {
        @ConfigField private String title = "Action Log";
        @ConfigField private String description = "%message%";
        @ConfigField private Color color = new Color(74, 32, 255);

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public Color getColor() {
            return color;
        }

        public DiscordEmbed() {
        }

        public DiscordEmbed(String title, String description, Color color) {
            this.title = title;
            this.description = description;
            this.color = color;
        }
    }

}
