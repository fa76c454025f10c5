/*
 * Builds one JSON object of version, player, link and registration figures and hands it to the
 * link manager's client on a repeating synchronous scheduler task. start cancels any earlier task
 * first, so calling it twice still leaves a single task, and stop cancels it and clears the
 * handle.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.JsonObject;
import com.norsavo.phoenixcrates.BukkitPlatform;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;

import org.bukkit.Bukkit;

/**
 * Sends the linked statistics of this server (players, versions, crates) every half hour while
 * server statistics are on. A failed send is dropped; the next one goes out as usual.
 */
public class ServerLinkMetrics {

    /**
     * 20 ticks per second × 60 × 30 = 36000 ticks, which is half an hour at the normal tick rate.
     */
    private static final long PERIOD_TICKS = 20L * 60 * 30;

    private final BukkitPlatform platform;
    private final ServerLinkManager manager;
    /**
     * Null until start and again after stop; stop checks it so it can be called before start.
     */
    private Task task;

    public ServerLinkMetrics(BukkitPlatform platform, ServerLinkManager manager) {
        this.platform = platform;
        this.manager = manager;
    }

    public void start() {
        stop();
        // The first send comes 1200 ticks (one minute) after start, then every PERIOD_TICKS; the
        // task runs on the main thread, where the Bukkit calls in send belong.
        task = platform.getPlugin().getScheduler().scheduleSync(this::send, 20L * 60, PERIOD_TICKS);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void send() {
        JsonObject statistics = new JsonObject();
        statistics.addProperty("plugin_version", platform.getDescription().getVersion());
        statistics.addProperty("server_version", Bukkit.getVersion());
        statistics.addProperty("online_players", Bukkit.getOnlinePlayers().size());
        statistics.addProperty("max_players", Bukkit.getMaxPlayers());
        statistics.addProperty("linked", manager.isLinked());
        // Counts registered crate types and keys at send time, so the figures follow reloads
        // between sends.
        statistics.addProperty("crate_types", platform.getPlugin().getCratesManager().getRegisteredTypes().size());
        statistics.addProperty("keys", platform.getPlugin().getKeysManager().getRegisteredKeys().size());
        // The JSON is built anew on every run, and what the client does with it is left to the
        // client.
        manager.getClient().sendStatistics(statistics);
    }
}
