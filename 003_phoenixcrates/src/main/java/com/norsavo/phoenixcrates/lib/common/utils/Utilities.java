/*
 * Keeps the plugin library's shared static state and brings it up and down. enable stores the
 * plugin, preloads a legacy bridge class, loads and initialises the version-specific NMS factory,
 * registers listeners, creates the two executors and hooks the fake-entity packet listener into
 * each player. Most getters throw until enable has run. disable shuts the executors down. Online
 * players are tracked as a UUID set that the join and quit events keep up to date.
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
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Utilities {
    /**
     * Acts as the enabled flag. enable returns at once while it is set, and disable returns at
     * once while it is null and clears it at the end.
     */
    private static ServerPlugin pluginInstance;

    private static NMSFactory nmsFactory;

    private static Listener listenerAdapter;

    /**
     * A cached pool makes threads on demand and reuses idle ones. The field is public and is also
     * handed out by getAsyncService.
     */
    public static ExecutorService ASYNC_SERVICE;

    private static ScheduledExecutorService schedulerService;

    /**
     * A concurrent key set, so lookups from executor threads need no lock while the main thread
     * adds and removes entries.
     */
    private static final Set<UUID> ONLINE_PLAYERS = ConcurrentHashMap.newKeySet();

    /**
     * LOWEST priority runs before other handlers of the same event. Later join handlers already
     * see the player as online, and later quit handlers already see them as offline.
     */
    private static final Listener ONLINE_PLAYER_LISTENER = new Listener() {
        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerJoin(PlayerJoinEvent event) {
            ONLINE_PLAYERS.add(event.getPlayer().getUniqueId());
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerQuit(PlayerQuitEvent event) {
            ONLINE_PLAYERS.remove(event.getPlayer().getUniqueId());
        }
    };

    public static boolean isInitialized() {
        return nmsFactory != null;
    }

    /**
     * The plugin is stored before anything can throw. If a later step fails, the exception
     * propagates and a repeat call returns without retrying. The factory is loaded and initialised
     * before enablePacketListener, because that method calls into it.
     */
    public static void enable(@NonNull ServerPlugin plugin) throws Exception {
        if (pluginInstance != null) return;

        pluginInstance = plugin;

        Bukkit.getConsoleSender().sendMessage("§eLoading cross version adapter...");

        // Load CraftLegacy up front when the server has it
        try {
            // Class.forName also initialises the class. When the class is missing, only a console
            // message is printed and loading goes on.
            Class.forName("org.bukkit.craftbukkit." + ServerVersion.getCurrent().getPackageName() + ".legacy.CraftLegacy");
        } catch (ClassNotFoundException e) {
            Bukkit.getConsoleSender().sendMessage("§6CraftLegacy not found, skipping. (" + VersionUtils.extractNMSVersion() + ")");
        }

        nmsFactory = ClassNMSLoader.load(NMSFactory.class);
        nmsFactory.init(pluginInstance);

        listenerAdapter = ClassNMSLoader.load(ListenerAdapter.class);
        pluginInstance.getEventBus().registerListener(listenerAdapter);
        pluginInstance.getEventBus().registerListener(ONLINE_PLAYER_LISTENER);
        ASYNC_SERVICE = Executors.newCachedThreadPool();
        schedulerService = Executors.newScheduledThreadPool(1);

        enablePacketListener();
        TextReader.register(pluginInstance);
        CustomInventory.register(pluginInstance);
    }

    /**
     * The loop hooks players who are already online. The listener registered after it covers
     * everyone who joins later, at the default priority.
     */
    private static void enablePacketListener() {
        for(Player player : Bukkit.getOnlinePlayers()) {
            nmsFactory.injectFakeEntityPacketListener(player);
        }

        pluginInstance.getEventBus().registerListener(new Listener() {

            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                nmsFactory.injectFakeEntityPacketListener(event.getPlayer());
            }

        });
    }

    /**
     * Queued async tasks are allowed to finish, and the wait has effectively no limit. The
     * scheduler is stopped with shutdownNow, which drops its pending tasks. An interrupt during
     * the wait prints a stack trace, and teardown goes on.
     */
    public static void disable() {
        if(pluginInstance == null) return;

        CustomInventory.unregister();
        HandlerList.unregisterAll(listenerAdapter);
        if(ASYNC_SERVICE != null) {
            ASYNC_SERVICE.shutdown();
            try {
                ASYNC_SERVICE.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(schedulerService != null) {
            schedulerService.shutdownNow();
        }
        pluginInstance = null;
    }

    public static ServerPlugin getPluginInstance() {
        return pluginInstance;
    }

    /**
     * Throws a NullPointerException with a message when enable has not run, or failed before the
     * factory was loaded.
     */
    public static NMSFactory getNMSFactory() {
        Objects.requireNonNull(nmsFactory, "Utilities did not initialize correctly.");
        return nmsFactory;
    }

    public static ExecutorService getAsyncService() {
        Objects.requireNonNull(ASYNC_SERVICE, "Utilities did not initialize correctly.");
        return ASYNC_SERVICE;
    }

    public static ScheduledExecutorService getSchedulerService() {
        Objects.requireNonNull(schedulerService, "Utilities did not initialize correctly.");
        return schedulerService;
    }

    /**
     * Logs the class, message and frames at severe level, then recurses once per cause in the
     * chain, putting "Caused by:" before each level.
     */
    public static void printStackTrace(Throwable e) {
        Bukkit.getLogger().severe(e.getClass().getName() + ": " + e.getMessage());
        for(StackTraceElement s : e.getStackTrace()) {
            Bukkit.getLogger().severe(s.toString());
        }

        if(e.getCause() != null) {
            Bukkit.getLogger().severe("Caused by:");
            printStackTrace(e.getCause());
        }
    }

    /**
     * Only players seen by a join event since registration are in the set. Players who were
     * already online when enable ran are not listed until they rejoin.
     */
    public static boolean isPlayerOnline(UUID playerUUID) {
        return ONLINE_PLAYERS.contains(playerUUID);
    }

    /**
     * A null player yields false rather than throwing.
     */
    public static boolean isPlayerOnline(Player player) {
        return player != null && isPlayerOnline(player.getUniqueId());
    }
}
