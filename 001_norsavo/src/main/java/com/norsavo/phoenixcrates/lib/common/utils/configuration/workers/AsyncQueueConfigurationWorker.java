/*
 * Saves one configuration asynchronously and in batches. queueSave only raises a flag. A repeating
 * synchronous task, started by open, hands one save to the executor inherited from
 * AsyncConfigurationWorker whenever the flag is set and no earlier save from the task is still
 * running. close submits a pending save, cancels the task and then lets the superclass close.
 * Calling open again cancels the earlier task before scheduling a new one.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.workers;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncQueueConfigurationWorker extends AsyncConfigurationWorker {
    /**
     * queued marks a change waiting to be saved. mutex stays true until a save submitted by the
     * task finishes, so the task does not submit a second save while one is running.
     */
    private AtomicBoolean queued = new AtomicBoolean();
    private AtomicBoolean mutex = new AtomicBoolean();
    private Task task;

    /**
     * Period of the repeating task, passed to the scheduler as both the delay and the interval; it
     * is 60 unless a constructor sets it.
     */
    private int updateInterval = 60;

    public AsyncQueueConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName, int updateInterval) {
        super(plugin, configuration, sourceFileName, targetFileName);
        this.updateInterval = updateInterval;
    }

    public AsyncQueueConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName, int updateInterval) {
        super(plugin, configuration, fileName);
        this.updateInterval = updateInterval;
    }

    public AsyncQueueConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        super(plugin, configuration, sourceFileName, targetFileName);
    }

    public AsyncQueueConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        super(plugin, configuration, fileName);
    }

    public void queueSave() {
        queued.set(true);
    }

    @Override
    public void open() {
        super.open();
        disposeTask();
        task = plugin.getScheduler().scheduleSync(() -> {
            if (!mutex.get() && queued.get()) {
                mutex.set(true);
                try {
                    lazyExecutor.get().execute(() -> {
                        super.saveNow();
                        mutex.set(false);
                    });
                } catch (Exception e) {
                    mutex.set(false);
                    e.printStackTrace();
                }
                // The flag is cleared even when submission threw, so a failed save is not retried
                // until queueSave is called again.
                queued.set(false);
            }
        }, updateInterval, updateInterval);
    }

    @Override
    public void close() {
        if (queued.get()) {
            try {
                // Submits the pending save before the task is cancelled, so a change queued since
                // the last tick is still written.
                lazyExecutor.get().execute(super::saveNow);
                queued.set(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        disposeTask();
        super.close();
    }

    private void disposeTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

}
