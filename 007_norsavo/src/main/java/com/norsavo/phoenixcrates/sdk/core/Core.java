package com.norsavo.phoenixcrates.sdk.core;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Core API providing asynchronous execution services.
 * <p>
 * This class manages internal thread pools used across modules
 * to handle background operations without blocking the server's main thread.
 */
public class Core {

    /** The parent plugin instance. */
    private static Plugin PLUGIN;

    /**
     * Executor service for asynchronous tasks.
     * Sized from the plugin configuration, with a minimum of 3 threads.
     */
    public static ExecutorService ASYNC_SERVICE;

    /**
     * Scheduler service for timed or periodic background tasks.
     * Useful for operations requiring execution intervals.
     */
    private static ScheduledExecutorService SCHEDULER_SERVICE;

    /**
     * Initializes the Core services with the given plugin instance.
     * <p>
     * This method sets up the asynchronous and scheduled thread pools,
     * applying the internal pool size from the plugin configuration,
     * and generating/persisting a unique server UUID if it doesn't exist.
     *
     * @param plugin The {@link Plugin} instance requesting initialization.
     *               This instance provides access to configuration settings and logging.
     * @throws Exception If the server identity cannot be initialized.
     */
    public static void initialize(@NonNull Plugin plugin) throws Exception {
        // Repeat calls do nothing while PLUGIN is set, even with another plugin. After shutdown
        // clears it, initialization runs again.
        if (PLUGIN != null) return;
        PLUGIN = plugin;

        // The pool never has fewer than 3 threads. A configured 0 or -1 gives 3, and 8 stays 8.
        ASYNC_SERVICE = Executors.newFixedThreadPool(
                Math.max(3, plugin.getConfiguration().getInternalPoolSize()),
                runnable -> {
                    Thread thread = new Thread(runnable);
                    // The thread id keeps worker names distinct. The handler logs only exceptions
                    // that escape the thread; tasks given to submit keep theirs in the returned
                    // Future.
                    thread.setName(plugin.getName() + "-Async-" + thread.getId());
                    thread.setUncaughtExceptionHandler((t, e) ->
                            plugin.getLogger().error("Uncaught exception in thread " + t.getName(), e)
                    );
                    return thread;
                }
        );

        // There is a single scheduler thread, so timed tasks run one at a time and a long task
        // delays the rest.
        SCHEDULER_SERVICE = Executors.newScheduledThreadPool(1);
        // Any failure here propagates out of initialize after both pools have been created.
        ServerIdentity.initialize(plugin);
    }

    /**
     * Shuts down the Core services and releases associated resources.
     * <p>
     * This method waits for the async pool to finish its submitted tasks, stops the
     * scheduler pool immediately and then clears the plugin reference.
     */
    public static void shutdown() {
        if (PLUGIN == null) return;

        if (ASYNC_SERVICE != null) {
            ASYNC_SERVICE.shutdown();
            try {
                // This waits with no bound for queued and running tasks, so a task that never ends
                // blocks shutdown.
                ASYNC_SERVICE.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and shutdown continues with the scheduler.
                PLUGIN.getLogger().error("Interrupted while shutting down", e);
            }
        }

        if (SCHEDULER_SERVICE != null) {
            // Pending delayed and periodic tasks are dropped, and a running task is interrupted.
            SCHEDULER_SERVICE.shutdownNow();
        }

        // The executor fields keep the shut-down pools, so the getters still return them and new
        // submissions are rejected.
        PLUGIN = null;
    }

    /**
     * Returns the internal asynchronous service.
     * <p>
     * This executor allows modules to offload heavy or non-blocking
     * operations, such as file I/O or network requests, from the main server thread.
     *
     * @return The {@link ExecutorService} responsible for asynchronous operations.
     * @throws NullPointerException if Core has not been initialized yet.
     */
    public static ExecutorService getAsyncService() {
        Objects.requireNonNull(ASYNC_SERVICE, "Core not initialized correctly.");
        return ASYNC_SERVICE;
    }

    /**
     * Returns the internal scheduler service for periodic or delayed tasks.
     * <p>
     * Unlike the async executor, this service manages recurring jobs or
     * time-delayed executions in a dedicated thread pool.
     *
     * @return The {@link ScheduledExecutorService} responsible for timed operations.
     * @throws NullPointerException if Core has not been initialized yet.
     */
    public static ScheduledExecutorService getSchedulerService() {
        Objects.requireNonNull(SCHEDULER_SERVICE, "Core not initialized correctly.");
        return SCHEDULER_SERVICE;
    }
}
