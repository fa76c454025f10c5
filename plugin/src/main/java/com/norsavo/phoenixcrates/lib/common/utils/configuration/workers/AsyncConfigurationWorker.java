package com.norsavo.phoenixcrates.lib.common.utils.configuration.workers;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.objects.LazyObject;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A worker that writes its file on a background thread. open() prepares it; close() waits for
 * the writes already handed over and ends the thread.
 */
public class AsyncConfigurationWorker extends ConfigurationWorker {

    protected final LazyObject<ExecutorService> lazyExecutor = new LazyObject<ExecutorService>() {
        @Override
        public ExecutorService initialize() {
            return Executors.newSingleThreadExecutor();
        }
    };

    public AsyncConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        super(plugin, configuration, sourceFileName, targetFileName);
    }

    public AsyncConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        super(plugin, configuration, fileName);
    }

    public void open() {
    }

    /**
     * Writes on the background thread; once the plugin is disabled, on the calling thread.
     */
    public void saveLater() {
        if (plugin.isEnabled()) lazyExecutor.get().execute(this::saveNow);
        else saveNow();
    }

    public void saveNow() {
        save();
    }

    public void close() {
        if (!lazyExecutor.isInitialized()) return;
        ExecutorService executor = lazyExecutor.get();
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lazyExecutor.dispose();
    }
}
