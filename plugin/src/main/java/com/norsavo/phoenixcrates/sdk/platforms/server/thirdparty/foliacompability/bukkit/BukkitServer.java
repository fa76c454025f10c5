/*
 * Implements the scheduler abstraction for a server with one main thread. The constructor builds
 * two TaskScheduler objects once: sync, which every global, region and entity request returns
 * because location and entity make no difference here, and async, backed by Bukkit's asynchronous
 * tasks. Each Bukkit task handle is adapted to TaskImplementation by wrap, and every ownership
 * check reduces to whether the caller is on the primary thread.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.bukkit;

import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.ServerImplementation;
import com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability.TaskImplementation;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Bukkit's single main thread: every sync scheduler is the Bukkit scheduler's main thread.
 */
public class BukkitServer implements ServerImplementation {

    private final Plugin plugin;
    private final TaskScheduler sync;
    private final TaskScheduler async;

    public BukkitServer(Plugin plugin) {
        this.plugin = plugin;
        this.sync = new TaskScheduler() {
            @Override
            public TaskImplementation<Void> run(Runnable task) {
                // runNow is not overridden, so it lands here too and the task runs on a later tick
                // rather than inline.
                return wrap(Bukkit.getScheduler().runTask(plugin, task));
            }

            @Override
            public TaskImplementation<Void> runDelayed(Runnable task, long delay) {
                return wrap(Bukkit.getScheduler().runTaskLater(plugin, task, delay));
            }

            @Override
            public TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period) {
                // Delay and period go to Bukkit unchanged, in ticks.
                return wrap(Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period));
            }
        };
        this.async = new TaskScheduler() {
            @Override
            public TaskImplementation<Void> run(Runnable task) {
                return wrap(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
            }

            @Override
            public TaskImplementation<Void> runDelayed(Runnable task, long delay) {
                // Asynchronous delays are also counted in server ticks, not milliseconds.
                return wrap(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delay));
            }

            @Override
            public TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period) {
                return wrap(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period));
            }
        };
    }

    private static TaskImplementation<Void> wrap(BukkitTask task) {
        return new TaskImplementation<>() {
            @Override
            public void cancel() {
                task.cancel();
            }

            @Override
            public boolean isCancelled() {
                return task.isCancelled();
            }
        };
    }

    @Override
    public TaskScheduler global() {
        return sync;
    }

    @Override
    public TaskScheduler region(Location location) {
        // The location is ignored: every region is the main thread.
        return sync;
    }

    @Override
    public TaskScheduler entity(Entity entity) {
        return sync;
    }

    @Override
    public TaskScheduler async() {
        return async;
    }

    @Override
    public boolean isOwnedByCurrentRegion(Location location) {
        // Every place and every entity belongs to the main thread, so ownership is just the
        // primary-thread test.
        return Bukkit.isPrimaryThread();
    }

    @Override
    public boolean isOwnedByCurrentRegion(Entity entity) {
        return Bukkit.isPrimaryThread();
    }

    @Override
    public boolean isGlobalTickThread() {
        return Bukkit.isPrimaryThread();
    }

    /**
     * Teleports on the main thread; the future completes with Bukkit's answer.
     */
    @Override
    public CompletableFuture<Boolean> teleportAsync(Entity entity, Location location) {
        // On the main thread the teleport runs inline and the future is already complete when
        // returned.
        if (Bukkit.isPrimaryThread()) return CompletableFuture.completedFuture(entity.teleport(location));
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // Off the main thread the teleport is queued for the main thread, and the future completes
        // only once that task runs.
        sync.run(() -> future.complete(entity.teleport(location)));
        return future;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
