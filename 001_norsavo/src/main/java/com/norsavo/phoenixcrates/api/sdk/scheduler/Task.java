package com.norsavo.phoenixcrates.api.sdk.scheduler;

/**
 * Task interface for representing a scheduled task.
 * <p>
 * This interface provides methods for managing the state of a scheduled task,
 * including cancellation. Implementations represent tasks that can be scheduled
 * for execution at specific times or intervals.
 *
 * @see Scheduler
 */
public interface Task {

  /**
   * Cancels the task, preventing any further executions.
   * <p>
   * If the task is already running or has been executed, it should not be cancelled.
   * If the task is scheduled to run in the future, it should be cancelled immediately.
   */
  void cancel();
}
