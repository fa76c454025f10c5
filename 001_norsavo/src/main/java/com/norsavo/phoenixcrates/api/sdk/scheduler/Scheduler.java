package com.norsavo.phoenixcrates.api.sdk.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Scheduler API for plugins.
 * <p>
 * This interface defines methods for scheduling synchronous and asynchronous tasks,
 * including delayed execution and periodic repetition.
 *
 * @see Task
 */
public interface Scheduler {

  /**
   * Runs a task synchronously on the main server thread.
   *
   * @param runnable task to execute
   * @return the scheduled task
   */
  Task runSync(Runnable runnable);

  /**
   * Runs a task synchronously on the main server thread after a delay.
   *
   * @param runnable task to execute
   * @param delayTicks delay in server ticks before execution
   * @return the scheduled task
   */
  Task runSync(Runnable runnable, long delayTicks);

  /**
   * Runs a task asynchronously off the main server thread.
   *
   * @param runnable task to execute
   * @return the scheduled task
   */
  Task runAsync(Runnable runnable);

  /**
   * Runs a task asynchronously off the main server thread after a delay.
   *
   * @param runnable task to execute
   * @param delayTicks delay in server ticks before execution
   * @return the scheduled task
   */
  Task runAsync(Runnable runnable, long delayTicks);

  /**
   * Schedules a periodic synchronous task on the main server thread.
   *
   * @param runnable task to execute
   * @param delayTicks delay in server ticks before first execution
   * @param periodTicks period in server ticks between executions
   * @return the scheduled task
   */
  Task scheduleSync(Runnable runnable, long delayTicks, long periodTicks);

  /**
   * Schedules a periodic asynchronous task off the main server thread.
   *
   * @param runnable task to execute
   * @param delayTicks delay in server ticks before first execution
   * @param periodTicks period in server ticks between executions
   * @return the scheduled task
   */
  Task scheduleAsync(Runnable runnable, long delayTicks, long periodTicks);

  /**
   * Calls a method synchronously on the main server thread and returns its result.
   *
   * @param callable method to execute
   * @param <T> type of the return value
   * @return future containing the result of the method call
   */
  <T> Future<T> callSyncMethod(Callable<T> callable);
}
