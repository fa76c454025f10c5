/*
 * Holds static executors bound to one plugin. initialize must run before the getters: it records
 * the plugin, builds a named async pool and a one-thread scheduler, then initializes
 * ServerIdentity; later calls are ignored while a plugin is set. shutdown drains the async pool,
 * stops the scheduler at once and clears the plugin, which lets initialize run again.
 */
package com.norsavo.phoenixcrates.sdk.core;

import com.norsavo.phoenixcrates.sdk.api.plugin.Plugin;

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
    // Ensure that this is only initialized once
    if (PLUGIN != null) return;

    PLUGIN = plugin;
    // Pool size is the configured size raised to at least 3, so a configured 1 gives 3 threads and
    // 8 gives 8.
    ASYNC_SERVICE = Executors.newFixedThreadPool(Math.max(3, plugin.getConfiguration().getThreadPoolSize()), runnable -> {
      Thread thread = new Thread(runnable);
      thread.setName(plugin.getName() + "-Async-" + thread.getId());
      thread.setUncaughtExceptionHandler((t, e) -> plugin.getLogger().error("Uncaught exception in thread " + t.getName(), e));
      return thread;
    });
    SCHEDULER_SERVICE = Executors.newScheduledThreadPool(1);
    ServerIdentity.initialize(plugin);
  }

  public static void shutdown() {
    if (PLUGIN == null) return;
    if (ASYNC_SERVICE != null) {
      ASYNC_SERVICE.shutdown();
      try {
        // Waits with no practical limit, so queued async work finishes before the scheduler is
        // stopped.
        ASYNC_SERVICE.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
      } catch (InterruptedException e) {
        PLUGIN.getLogger().error("Interrupted while shutting down", e);
      }
    }
    if (SCHEDULER_SERVICE != null) {
      SCHEDULER_SERVICE.shutdownNow();
    }
    PLUGIN = null;
  }

  public static ExecutorService getAsyncService() {
    return Objects.requireNonNull(ASYNC_SERVICE, "Core not initialized correctly.");
  }

  public static ScheduledExecutorService getSchedulerService() {
    return Objects.requireNonNull(SCHEDULER_SERVICE, "Core not initialized correctly.");
  }
}
