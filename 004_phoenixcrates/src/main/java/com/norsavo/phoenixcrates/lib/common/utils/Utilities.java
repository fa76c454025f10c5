/*
 * Holds shared plugin services in static fields: the version-specific NMS factory and listener
 * adapter, a named worker pool, a one-thread scheduler and a cache of online player ids. enable
 * fills these fields once and registers the listeners, after which the three service getters
 * return them and throw with a message if their field is still null. disable shuts both pools down
 * and clears the plugin, so enable can run again.
 */
package com.norsavo.phoenixcrates.lib.common.utils;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.ListenerAdapter;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.version.ClassNMSLoader;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.common.utils.version.VersionUtils;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

public class Utilities {

    private static final AtomicInteger THREAD_NUMBER_COUNTER = new AtomicInteger(1);
    private static ServerPlugin PLUGIN;
    private static NMSFactory NMS_FACTORY;
    private static Listener LISTENER_ADAPTER;
    /**
     * Public and read directly by callers, so it is null before enable, whereas getAsyncService
     * throws in that case.
     */
    public static ExecutorService ASYNC_SERVICE;
    private static ScheduledExecutorService SCHEDULER_SERVICE;

    /**
     * Tests only the NMS factory, which disable does not clear, so this keeps returning true after
     * disable.
     */
    public static boolean isInitialized() {
        return NMS_FACTORY != null;
    }

    public static void enable(@NonNull ServerPlugin plugin) throws Exception {
        // A second call while a plugin is set returns at once, so services and listeners are not
        // created or registered twice.
        if (PLUGIN != null)
            return;
        PLUGIN = plugin;

        Bukkit.getConsoleSender().sendMessage("§eLoading cross version adapter...");

        try {
            // Only probes for the legacy class; Class.forName initializes it when present, and a
            // missing class just logs the server's NMS version and loading goes on.
            Class.forName("org.bukkit.craftbukkit." + ServerVersion.getCurrent().getPackageName() + ".legacy.CraftLegacy");
        } catch (ClassNotFoundException e) {
            Bukkit.getConsoleSender().sendMessage("§6CraftLegacy not found, skipping. (" + VersionUtils.extractNMSVersion() + ")");
        }

        // Setup NMS factory
        NMS_FACTORY = ClassNMSLoader.load(NMSFactory.class);
        // The factory has to be loaded before enablePacketListener at the end of this method,
        // which calls it for every player.
        NMS_FACTORY.init(PLUGIN);

        // Setup Cross Version Compatibility
        LISTENER_ADAPTER = ClassNMSLoader.load(ListenerAdapter.class);
        PLUGIN.getEventBus().registerListener(LISTENER_ADAPTER);

        PLUGIN.getEventBus().registerListener(ONLINE_PLAYER_LISTENER);

        // The pool size comes from the plugin configuration, and threads are named from the plugin
        // name plus a counter starting at 1, such as "<name>-Async-1", "<name>-Async-2".
        ASYNC_SERVICE = Executors.newFixedThreadPool(plugin.getConfiguration().getInternalPoolSize(), new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);
            private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(@NotNull Runnable r) {
                Thread t = defaultFactory.newThread(r);
                t.setName(plugin.getName() + "-Async-" + counter.getAndIncrement());
                return t;
            }
        });

        SCHEDULER_SERVICE = Executors.newScheduledThreadPool(1);

        enablePacketListener();
        TextReader.register(PLUGIN);
        CustomInventory.register(PLUGIN);
    }

    /**
     * Injects the fake entity packet listener into players already online when enable runs and,
     * through the join listener, into every player who joins later.
     */
    private static void enablePacketListener() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            NMS_FACTORY.injectFakeEntityPacketListener(player);
        }
        PLUGIN.getEventBus().registerListener(new Listener() {
            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                NMS_FACTORY.injectFakeEntityPacketListener(event.getPlayer());
            }
        });
    }

    /**
     * Without a plugin set there is nothing to release, so a repeated disable is a no-op.
     */
    public static void disable() {
        if (PLUGIN == null)
            return;
        CustomInventory.unregister();
        HandlerList.unregisterAll(LISTENER_ADAPTER);
        if (ASYNC_SERVICE != null) {
            ASYNC_SERVICE.shutdown();
            try {
                // shutdown lets queued tasks finish, and a wait of Long.MAX_VALUE nanoseconds
                // (about 292 years) makes disable block until they all have.
                ASYNC_SERVICE.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (SCHEDULER_SERVICE != null) {
            // Unlike the async pool, pending scheduled tasks are dropped and any running one is
            // interrupted.
            SCHEDULER_SERVICE.shutdownNow(); // Interrupt running tasks
        }
        // Clearing the plugin re-arms the guard at the top of enable.
        PLUGIN = null;
    }

    public static ServerPlugin getPluginInstance() {
        return PLUGIN;
    }

    public static NMSFactory getNMSFactory() {
        Objects.requireNonNull(NMS_FACTORY, "Utilities did not initialize correctly.");
        return NMS_FACTORY;
    }

    public static ExecutorService getAsyncService() {
        Objects.requireNonNull(ASYNC_SERVICE, "Utilities did not initialize correctly.");
        return ASYNC_SERVICE;
    }

    public static ScheduledExecutorService getSchedulerService() {
        Objects.requireNonNull(SCHEDULER_SERVICE, "Utilities did not initialize correctly.");
        return SCHEDULER_SERVICE;
    }

    /**
     * Logs at severe level the exception's class and message, then one line per stack frame, then
     * "Caused by:" and the same output for each cause down the chain.
     */
    public static void printStackTrace(Throwable e) {
        Bukkit.getLogger().severe(e.getClass().getName() + ": " + e.getMessage());
        for (StackTraceElement s : e.getStackTrace()) {
            Bukkit.getLogger().severe(s.toString());
        }
        if (e.getCause() != null) {
            Bukkit.getLogger().severe("Caused by:");
            printStackTrace(e.getCause());
        }
    }

    /**
     * A concurrent key set lets worker threads check membership while join and quit events change
     * it.
     */
    private static final Set<UUID> ONLINE_PLAYERS = ConcurrentHashMap.newKeySet();
    private static final Listener ONLINE_PLAYER_LISTENER = new Listener() {
        // LOWEST priority runs before other handlers, so later handlers of the same join already
        // see the player as online.
        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerJoin(PlayerJoinEvent event) {
            // Ids are added only for joins seen after enable registers this listener; players
            // already online at that point are not in the set.
            ONLINE_PLAYERS.add(event.getPlayer().getUniqueId());
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerQuit(PlayerQuitEvent event) {
            ONLINE_PLAYERS.remove(event.getPlayer().getUniqueId());
        }
    };

    /**
     * Checks if a player is online using the internal cache.
     *
     * @param playerUUID The UUID of the player to check.
     * @return true if the player is online, false otherwise.
     */
    public static boolean isPlayerOnline(UUID playerUUID) {
        // Answers from the cached id set instead of querying the server.
        return ONLINE_PLAYERS.contains(playerUUID);
    }

    /**
     * Checks if a player is online using the internal cache.
     *
     * @param player The player object to check.
     * @return true if the player is online, false otherwise.
     */
    public static boolean isPlayerOnline(final Player player) {
        // A null player gives false instead of throwing.
        return player != null && isPlayerOnline(player.getUniqueId());
    }
}
