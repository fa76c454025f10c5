/*
 * Adapts the SDK Scheduler to a ServerImplementation chosen once at construction: a FoliaServer
 * when the plugin supports Folia and the server exposes region ownership checks, otherwise a
 * BukkitServer. Global tasks go to global(), location, chunk and block tasks to region(...),
 * entity tasks to entity(...), and async work to async(); every handle is wrapped in a ServerTask
 * so callers can cancel it. Delays and periods below one tick are raised to one, and the execute
 * methods run a task inline when the current thread already owns the target.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.components;

import com.norsavo.phoenixcrates.api.sdk.scheduler.Scheduler;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.ServerUtilities;
import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.ServerImplementation;
import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.bukkit.BukkitServer;
import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.folia.FoliaServer;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class ServerScheduler implements Scheduler {

    private final ServerPlugin plugin;
    /**
     * Chosen once and never replaced; all scheduling goes through it.
     */
    private final ServerImplementation implementation;

    public ServerScheduler(ServerPlugin plugin) {
        this.plugin = plugin;
        this.implementation = createSchedulerImplementation(plugin);
    }

    private ServerImplementation createSchedulerImplementation(ServerPlugin plugin) {
        try {
            // Both the plugin's own flag and the presence of
            // Server.isOwnedByCurrentRegion(Location) must hold; if the method is missing, the
            // Bukkit implementation is used even when requested.
            if (plugin.isFoliaSupported()) {
                try {
                    Server.class.getMethod("isOwnedByCurrentRegion", Location.class);
                    // Built by reflection through its Plugin constructor, handed the Bukkit plugin
                    // object.
                    return FoliaServer.class.asSubclass(ServerImplementation.class).getConstructor(Plugin.class).newInstance(plugin.getOriginal());
                } catch (NoSuchMethodException ignored) { }
            }
            return BukkitServer.class.asSubclass(ServerImplementation.class).getConstructor(Plugin.class).newInstance(plugin.getOriginal());
        } catch (Throwable ex) {
            throw new RuntimeException("Failed to initialize scheduler", ex);
        }
    }

    @Override
    public Task runSync(Runnable task) {
        return new ServerTask(implementation.global().run(task));
    }

    @Override
    public Task runSync(Runnable task, long delay) {
        // Delays are clamped to at least one tick: 0 or -5 both become 1, while 20 stays 20.
        return new ServerTask(implementation.global().runDelayed(task, Math.max(delay, 1L)));
    }

    @Override
    public Task scheduleSync(Runnable task, long delay, long period) {
        // Both the initial delay and the period are clamped to one tick minimum; delay 0 and
        // period 0 run first after one tick and then every tick.
        return new ServerTask(implementation.global().runAtFixedRate(task, Math.max(delay, 1L), Math.max(period, 1L)));
    }

    /**
     * The Location, Chunk and Block overloads queue on the scheduler of the region holding that
     * place rather than the global one.
     */
    public Task runSync(Location loc, Runnable task) {
        return new ServerTask(implementation.region(loc).run(task));
    }

    public Task runSync(Location loc, Runnable task, long delay) {
        return new ServerTask(implementation.region(loc).runDelayed(task, Math.max(delay, 1L)));
    }

    public Task scheduleSync(Location loc, Runnable task, long delay, long period) {
        return new ServerTask(implementation.region(loc).runAtFixedRate(task, Math.max(delay, 1L), Math.max(period, 1L)));
    }

    public Task runSync(Chunk chunk, Runnable task) {
        return new ServerTask(implementation.region(chunk).run(task));
    }

    public Task runSync(Chunk chunk, Runnable task, long delay) {
        return new ServerTask(implementation.region(chunk).runDelayed(task, Math.max(delay, 1L)));
    }

    public Task scheduleSync(Chunk chunk, Runnable task, long delay, long period) {
        return new ServerTask(implementation.region(chunk).runAtFixedRate(task, Math.max(delay, 1L), Math.max(period, 1L)));
    }

    public Task runSync(Block block, Runnable task) {
        return new ServerTask(implementation.region(block).run(task));
    }

    public Task runSync(Block block, Runnable task, long delay) {
        return new ServerTask(implementation.region(block).runDelayed(task, Math.max(delay, 1L)));
    }

    public Task scheduleSync(Block block, Runnable task, long delay, long period) {
        return new ServerTask(implementation.region(block).runAtFixedRate(task, Math.max(delay, 1L), Math.max(period, 1L)));
    }

    /**
     * Entity overloads follow the entity's own scheduler.
     */
    public Task runSync(Entity entity, Runnable task) {
        return new ServerTask(implementation.entity(entity).run(task));
    }

    public Task runSync(Entity entity, Runnable task, long delay) {
        return new ServerTask(implementation.entity(entity).runDelayed(task, Math.max(delay, 1L)));
    }

    public Task scheduleSync(Entity entity, Runnable task, long delay, long period) {
        return new ServerTask(implementation.entity(entity).runAtFixedRate(task, Math.max(delay, 1L), Math.max(period, 1L)));
    }

    /**
     * On a Folia server this runs on the entity's scheduler, not off-thread; elsewhere it falls
     * back to the plain async scheduler.
     */
    public Task runAsync(Entity entity, Runnable task) {
        if (ServerUtilities.isFoliaServer()) {
            return new ServerTask(implementation.entity(entity).run(task));
        } else {
            return runAsync(task);
        }
    }

    public Task runAsync(Entity entity, Runnable task, long delay) {
        if (ServerUtilities.isFoliaServer()) {
            return new ServerTask(implementation.entity(entity).runDelayed(task, Math.max(delay, 1L)));
        } else {
            return runAsync(task, delay);
        }
    }

    @Override
    public Task runAsync(Runnable task) {
        // Runs at once on the async scheduler with no clamping, unlike the delayed form.
        return new ServerTask(implementation.async().runNow(task));
    }

    @Override
    public Task runAsync(Runnable task, long delay) {
        return new ServerTask(implementation.async().runDelayed(task, Math.max(delay, 1L)));
    }

    @Override
    public Task scheduleAsync(Runnable task, long delay, long period) {
        return new ServerTask(implementation.async().runAtFixedRate(task, Math.max(delay, 1L), Math.max(period, 1L)));
    }

    @Override
    public <T> Future<T> callSyncMethod(Callable<T> task) {
        // On Folia the callable runs on the global scheduler instead, and its result or thrown
        // exception completes the returned future.
        if (ServerUtilities.isFoliaServer()) {
            CompletableFuture<T> future = new CompletableFuture<>();
            this.implementation.global().run(() -> {
                try {
                    future.complete(task.call());
                } catch (Exception e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        } else {
            // Otherwise Bukkit runs the callable on the main thread and returns its Future.
            return Bukkit.getScheduler().callSyncMethod(plugin.getOriginal(), task);
        }
    }


    /**
     * Runs the task now when on the main (global) thread, else on its next tick.
     */
    public void execute(Runnable task) {
        if (implementation.isGlobalTickThread()) task.run();
        else runSync(task);
    }

    /**
     * Runs the task now when the current thread owns the entity, else on the entity's scheduler.
     */
    public void execute(Entity entity, Runnable task) {
        if (implementation.isOwnedByCurrentRegion(entity)) task.run();
        else runSync(entity, task);
    }

    /**
     * Runs the task now when the current thread owns the place, else on its region's scheduler.
     */
    public void execute(Location location, Runnable task) {
        if (implementation.isOwnedByCurrentRegion(location)) task.run();
        else runSync(location, task);
    }

    /**
     * The same ownership check the execute methods use, for the given place.
     */
    public boolean isOwnedByCurrentThread(Location location) {
        return implementation.isOwnedByCurrentRegion(location);
    }

    /**
     * Reports the implementation picked at construction, not a fresh check of the server.
     */
    public boolean isFolia() {
        return implementation instanceof FoliaServer;
    }

    /**
     * Delegates to the implementation; the future's Boolean is its teleport result.
     */
    public CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        return implementation.teleportAsync(entity, location);
    }
}
