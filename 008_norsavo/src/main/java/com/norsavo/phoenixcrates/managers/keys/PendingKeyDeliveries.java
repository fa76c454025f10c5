package com.norsavo.phoenixcrates.managers.keys;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.facades.ItemDeliveryFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Holds keys that could not be added to an offline player's data and gives them the next time that player joins.
 */
public final class PendingKeyDeliveries implements Listener
{

    /** File the queued key identifiers and amounts are saved to. */
    private static final String FILE_NAME = "pending-keys.yml";

    /** Delay, in ticks, before a delivery attempt is made. */
    private static final long JOIN_DELAY_TICKS = 40L;

    private final PhoenixCrates plugin;
    private final File file;

    /** Player id mapped to key identifier and amount. All access is synchronized. */
    private final Map<UUID, Map<String, Integer>> pending = new LinkedHashMap<>();

    /** Player id mapped to the newest known name, written to the file next to each id. */
    private final Map<UUID, String> names = new LinkedHashMap<>();

    /**
     * Guards against registering the join listener twice when load() runs again.
     */
    private boolean registered;

    public PendingKeyDeliveries(PhoenixCrates plugin)
    {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), FILE_NAME);
    }

    /** Reads the queue from disk and starts listening for joins. */
    public void load()
    {
        // The queue is rebuilt from the file. Entries with an unreadable id, no keys section or
        // only non-positive amounts are dropped.
        synchronized (pending)
        {
            pending.clear();
            names.clear();
            if (file.isFile())
            {
                final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                for (final String rawId : yaml.getKeys(false))
                {
                    final UUID uniqueId;
                    try
                    {
                        uniqueId = UUID.fromString(rawId);
                    }
                    catch (final IllegalArgumentException e)
                    {
                        Crates.getLogger().warn("Skipping an unreadable player id \"" + rawId + "\" in " + FILE_NAME + ".");
                        continue;
                    }
                    final ConfigurationSection section = yaml.getConfigurationSection(rawId);
                    if (section == null) continue;
                    final ConfigurationSection keys = section.getConfigurationSection("keys");
                    if (keys == null) continue;
                    final Map<String, Integer> amounts = new LinkedHashMap<>();
                    for (final String keyId : keys.getKeys(false))
                    {
                        // getInt gives 0 for missing or non-numeric values, so those keys are
                        // skipped.
                        final int amount = keys.getInt(keyId);
                        if (amount > 0) amounts.put(keyId, amount);
                    }
                    if (amounts.isEmpty()) continue;
                    pending.put(uniqueId, amounts);
                    // A missing name falls back to the id string.
                    names.put(uniqueId, section.getString("name", rawId));
                }
            }
        }
        if (!registered)
        {
            registered = true;
            plugin.getEventBus().registerListener(this);
        }
        // Counts (player, key) entries, not key amounts: one player waiting for 5 of key A and 3
        // of key B counts as 2.
        if (count() > 0)
            Crates.getLogger().info(count() + " physical key give(s) are waiting in " + FILE_NAME
                + " for players who were offline. They are given when those players join.");
    }

    /** Number of physical key give(s) currently waiting for offline players. */
    public int count()
    {
        synchronized (pending)
        {
            int total = 0;
            for (final Map<String, Integer> amounts : pending.values())
                total += amounts.size();
            return total;
        }
    }

    /**
     * Adds keys to a player's queue and saves the queue file.
     *
     * @return a future completed after the queue file has been written, or failed if saving did not succeed
     */
    public CompletableFuture<Void> queue(final UUID uniqueId, final String playerName, final Key key, final int amount)
    {
        synchronized (pending)
        {
            final Map<String, Integer> amounts = pending.computeIfAbsent(uniqueId, ignored -> new LinkedHashMap<>());
            // The sum saturates instead of wrapping: 2,147,483,000 plus 1,000 is stored as
            // 2,147,483,647. A non-positive amount is stored as given and dropped on the next
            // load.
            amounts.merge(key.getIdentifier(), amount, (current, added) -> (int) Math.min(Integer.MAX_VALUE, (long) current + added));
            names.put(uniqueId, playerName);
        }
        // write() takes its own snapshot under the lock, so it is called after the lock is
        // released.
        return write();
    }

    /**
     * Schedules a delivery for every online player that has queued keys.
     */
    public void deliverOnline()
    {
        for (final Player player : Bukkit.getOnlinePlayers())
        {
            if (!hasPending(player.getUniqueId())) continue;
            // Covers players who are already online when the queue is loaded and so never trigger
            // a join event.
            Crates.getScheduler().runSync(player, () -> deliver(player), JOIN_DELAY_TICKS);
        }
    }

    /** Whether this player has queued keys. */
    private boolean hasPending(final UUID uniqueId)
    {
        synchronized (pending) { return pending.containsKey(uniqueId); }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(final PlayerJoinEvent event)
    {
        final Player player = event.getPlayer();
        if (!hasPending(player.getUniqueId())) return;
        // 40 ticks is about two seconds at the normal 20 ticks per second.
        Crates.getScheduler().runSync(player, () -> deliver(player), JOIN_DELAY_TICKS);
    }

    private void deliver(final Player player)
    {
        // A player who quit during the delay keeps the entry, which is retried on the next join.
        if (!player.isOnline()) return;

        // Try again later while the player's data is not cached yet.
        final PlayerData data = plugin.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null)
        {
            // Retries every 40 ticks, with no limit, until the data is cached or the player goes
            // offline.
            Crates.getScheduler().runSync(player, () -> deliver(player), JOIN_DELAY_TICKS);
            return;
        }

        final Map<String, Integer> amounts;
        synchronized (pending)
        {
            // Removing under the lock lets only one attempt own these amounts. A second scheduled
            // delivery, from a join plus deliverOnline, finds null and returns, so nothing is
            // given twice.
            amounts = pending.remove(player.getUniqueId());
            names.remove(player.getUniqueId());
            if (amounts == null) return;
        }

        // Remove the keys from the file before giving them.
        write().whenComplete((ignored, error) ->
        {
            if (error != null)
            {
                synchronized (pending)
                {
                    // Keys queued while the write was failing are summed with the restored ones: 5
                    // restored plus 2 new of key A gives 7.
                    pending.merge(player.getUniqueId(), amounts, (current, restored) ->
                    {
                        restored.forEach((id, value) -> current.merge(id, value, Integer::sum));
                        return current;
                    });
                }
                Crates.getLogger().error("Could not update " + FILE_NAME + " before giving the waiting keys of "
                    + player.getName() + ". They stay queued for the next join.", error);
                return;
            }

            // whenComplete runs on the async writer thread, so giving is moved back to the
            // player's sync thread.
            Crates.getScheduler().runSync(player, () -> give(player, data, amounts));
        });
    }

    /** Gives a player the physical keys that were waiting for them. */
    private void give(final Player player, final PlayerData data, final Map<String, Integer> amounts)
    {
        final List<ItemStack> items = new ArrayList<>();
        for (final Map.Entry<String, Integer> entry : amounts.entrySet())
        {
            // A key removed since queueing is logged and skipped. Its amount is already gone from
            // the queue and the file.
            final Key key = plugin.getKeysManager().getKeyByIdentifier(entry.getKey());
            if (key == null)
            {
                Crates.getLogger().warn("Could not give " + entry.getValue() + " waiting \""
                    + entry.getKey() + "\" key(s) to " + player.getName() + " (" + player.getUniqueId()
                    + "): that key no longer exists.");
                continue;
            }
            items.addAll(KeyFacade.splitIntoStacks(key.createItemStack(), entry.getValue()));
            Translations.send(player, Translations.t("key-received",
                "%display_name%", key.getFormattedDisplayName(player),
                "%amount%", entry.getValue())[0]);
        }
        // Nothing to deliver when every queued key was missing.
        if (items.isEmpty()) return;

        final ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(data, player, items, ItemDeliverySource.KEY_GRANT);
        if (result.hasDroppedItems())
            Translations.send(player, Translations.t("editor.errors.inventory-full-key"));
        // Save the player's data right after the delivery.
        player.saveData();
    }

    /** Builds the YAML file, using each player id as a section name. */
    private YamlConfiguration snapshot()
    {
        // Reads pending and names without locking; the caller must hold the pending lock.
        final YamlConfiguration yaml = new YamlConfiguration();
        for (final Map.Entry<UUID, Map<String, Integer>> entry : pending.entrySet())
        {
            final String path = entry.getKey().toString();
            yaml.set(path + ".name", names.getOrDefault(entry.getKey(), path));
            for (final Map.Entry<String, Integer> key : entry.getValue().entrySet())
                yaml.set(path + ".keys." + key.getKey(), key.getValue());
        }
        return yaml;
    }

    /**
     * Saves the current queue asynchronously to a temporary file and moves it over the real one.
     * Saves are serialized on the file. A failure is reported through the returned future.
     */
    private CompletableFuture<Void> write()
    {
        return CompletableFuture.runAsync(() ->
            {
                // Locking on the file serializes writers, and the snapshot is taken inside that
                // lock, so the last write to finish holds the newest queue. The lock order is
                // file, then pending. Other paths take only pending, so the order never reverses.
                synchronized (file)
                {
                    final YamlConfiguration snapshot;
                    synchronized (pending) { snapshot = snapshot(); }
                    try
                    {
                        final File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) parent.mkdirs();
                        // Saving to a temp file and moving it into place means the real file is
                        // replaced whole or left unchanged. A failed move is an IOException and
                        // fails the returned future.
                        final File temp = new File(file.getPath() + ".tmp");
                        snapshot.save(temp);
                        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                    }
                    catch (final IOException e) { throw new IllegalStateException("Could not write " + FILE_NAME, e); }
                }
            }, Utilities.getAsyncService());
    }
}
