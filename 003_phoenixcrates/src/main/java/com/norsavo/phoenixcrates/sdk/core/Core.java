/*
 * Holds process-wide executors for the plugin: initialize creates a fixed async pool and a
 * single-thread scheduler, then sets up ServerIdentity, and shutdown drains the pool, stops the
 * scheduler and clears the plugin so initialize can run again. The getters fail fast with a
 * NullPointerException before initialization.
 */
package com.norsavo.phoenixcrates.sdk.core;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class Core {

    private static Plugin PLUGIN;
    public static ExecutorService ASYNC_SERVICE;
    private static ScheduledExecutorService SCHEDULER_SERVICE;

    public static void initialize(@NonNull Plugin plugin) throws Exception {
        // Repeated calls are ignored while a plugin is set; the first plugin and its executors
        // stay in place.
        if(PLUGIN != null) return;

        Core.PLUGIN = plugin;
        // At least three threads: a configured size of 1 yields 3, of 8 yields 8. Each thread is
        // named after the plugin and its id, and uncaught exceptions go to the plugin logger.
        Core.ASYNC_SERVICE = Executors.newFixedThreadPool(Math.max(3, plugin.getConfiguration().getThreadPoolSize()), runnable -> {
            Thread thread = new Thread(runnable);
            thread.setName(plugin.getName() + "-Async-" + thread.getId());
            thread.setUncaughtExceptionHandler((t, e) -> plugin.getLogger().error("Uncaught exception in thread " + t.getName(), e));
            return thread;
        });
        Core.SCHEDULER_SERVICE = Executors.newScheduledThreadPool(1);

        ServerIdentity.initialize(plugin);
    }


    public static void shutdown() {
        if(PLUGIN == null) return;

        if (ASYNC_SERVICE != null) {
            // Queued async tasks still run and the wait below blocks until they finish, whereas
            // the scheduler is stopped with shutdownNow, which drops its pending tasks.
            ASYNC_SERVICE.shutdown();


            try {
                // Maximum will use 'NANOSECONDS' to await for the termination of the service.
                // Maximum will use 'Long.MAX_VALUE' to await 292 years before the timeout.
                ASYNC_SERVICE.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // On interrupt, shutdown logs and carries on to the scheduler.
                PLUGIN.getLogger().error("Interrupted while shutting down", e);
            }

        }
        if (SCHEDULER_SERVICE != null) SCHEDULER_SERVICE.shutdownNow();

        PLUGIN = null;
    }

    public static ExecutorService getAsyncService() {
        Objects.requireNonNull(ASYNC_SERVICE, "Core not initialized correctly.");

        return ASYNC_SERVICE;
    }

    public static ScheduledExecutorService getSchedulerService() {
        Objects.requireNonNull(SCHEDULER_SERVICE, "Core not initialized correctly.");

        return SCHEDULER_SERVICE;
    }


}
