/*
 * Batches saves for many ConfigurationWorker instances. queueSave adds a worker to a shared list
 * once. A repeating synchronous task, started by open, passes the whole list to a lazily created
 * cached thread pool, which saves and clears it under the list's lock. open also registers a
 * plugin-disable listener that calls close for this plugin. close flushes the list, shuts the pool
 * down and waits for it, then removes the task and the listener. saveLater and saveNow bypass the
 * queue for a single worker.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.workers;

import com.norsavo.phoenixcrates.lib.common.utils.objects.LazyObject;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;

public class AsyncQueueMultiWorker {
    protected ServerPlugin plugin;
    /**
     * Created on first use; close shuts the pool down and disposes the holder.
     */
    protected final LazyObject<ExecutorService> lazyExecutor = new LazyObject<ExecutorService>() {
        @Override
        public ExecutorService initialize() {
            return Executors.newCachedThreadPool();
        }
    };
    protected Listener listener;
    private AtomicBoolean mutex = new AtomicBoolean();
    private Task task;

    private int updateInterval = 60;

    /**
     * Guarded by synchronizing on the list itself. A worker appears at most once, because
     * queueSave checks contains before adding.
     */
    protected List<ConfigurationWorker> queuedConfigurations = new ArrayList<>();

    public AsyncQueueMultiWorker(ServerPlugin plugin, int updateInterval) {
        this.plugin = plugin;
        this.updateInterval = updateInterval;
    }

    public AsyncQueueMultiWorker(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void saveLater(ConfigurationWorker worker) {
        // While the plugin is enabled the save goes to the pool. Once the plugin is disabled the
        // save runs on the calling thread instead. A rejected submission is only printed.
        if (plugin.isEnabled()) {
            try {
                lazyExecutor.get().execute(worker::save);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else saveNow(worker);
    }

    public void saveNow(ConfigurationWorker worker) {
        worker.save();
    }

    public void queueSave(ConfigurationWorker worker) {
        synchronized (queuedConfigurations) {
            if (!queuedConfigurations.contains(worker))
                queuedConfigurations.add(worker);
        }
    }

    /**
     * Drops the worker's pending save, if any.
     */
    public void discard(ConfigurationWorker worker) {
        synchronized (queuedConfigurations) {
            queuedConfigurations.remove(worker);
        }
    }

    public void open() {
        disposeListener();
        listener = new Listener() {
            @EventHandler
            public void onPluginDisable(PluginDisableEvent event) {
                // The event fires for every plugin being disabled, so only this plugin's own
                // disable closes the worker.
                if (!event.getPlugin().equals(plugin)) return;
                close();
            }
        };
        plugin.getEventBus().registerListener(listener);
        disposeTask();
        task = plugin.getScheduler().scheduleSync(() -> {
            synchronized (queuedConfigurations) {
                // The check runs under the list lock. mutex stays true until the submitted batch
                // finishes, so later ticks do not start a second batch in the meantime.
                if (!mutex.get() && queuedConfigurations.size() > 0) {
                    mutex.set(true);
                    try {
                        lazyExecutor.get().execute(() -> {
                            // Saves every queued worker in order and clears the list while holding
                            // the lock, so a queueSave during the batch blocks and then lands in
                            // the emptied list for the next tick.
                            synchronized (queuedConfigurations) {
                                queuedConfigurations.forEach(ConfigurationWorker::save);
                                queuedConfigurations.clear();
                            }
                            mutex.set(false);
                        });
                    } catch (Exception e) {
                        mutex.set(false);
                        e.printStackTrace();
                    }
                }
            }
        }, updateInterval, updateInterval);
    }

    public void close() {
        // The final flush is submitted before shutdown so that awaitTermination below waits for
        // it. It is skipped while a task batch is still running.
        if (!mutex.get() && queuedConfigurations.size() > 0) {
            mutex.set(true);
            try {
                lazyExecutor.get().execute(() -> {
                    synchronized (queuedConfigurations) {
                        queuedConfigurations.forEach(ConfigurationWorker::save);
                        queuedConfigurations.clear();
                    }
                    mutex.set(false);
                });
            } catch (Exception e) {
                mutex.set(false);
                e.printStackTrace();
            }
        }
        disposeTask();
        try {
            if (lazyExecutor.isInitialized()) {
                lazyExecutor.get().shutdown();
                try {
                    // Waits with no practical time limit, so close blocks its caller until every
                    // submitted save has completed.
                    lazyExecutor.get().awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lazyExecutor.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        disposeListener();
    }

    private void disposeTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void disposeListener() {
        if (listener != null) {
            // Removes the listener from every Bukkit handler list it was registered in.
            HandlerList.unregisterAll(listener);
            listener = null;
        }
    }

}
