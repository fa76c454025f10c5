/*
 * Writes executor statistics and debug messages to a separate debug.log in the plugin data folder,
 * gated by the global debug flag. The constructor sets up a dedicated logger and appends to the
 * file, startPeriodicLogging schedules logExecutorStats repeatedly, and close releases the file
 * handler when the monitor is done.
 */
package com.norsavo.phoenixcrates.limbo.debug;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Simple debug helper that collects executor stats and logs them when debug is enabled.
 * It writes to a debug.log file in the plugin folder.
 */
public class DebugExecutorMonitor
{
    private final ServerPlugin plugin;
    private final Logger debugLogger;
    /**
     * Stays null if the constructor's file setup threw, which close checks for.
     */
    private FileHandler fileHandler;

    public DebugExecutorMonitor(ServerPlugin plugin)
    {
        this.plugin = plugin;
        this.debugLogger = Logger.getLogger(plugin.getName() + "-Debugger");
        // Turning off parent handlers keeps these messages out of the server console; if the file
        // handler could not be made, the logger has no handlers and messages go nowhere.
        this.debugLogger.setUseParentHandlers(false);
        try
        {
            File debugLogFile = new File(plugin.getDataFolder(), "debug.log");
            if (!debugLogFile.exists())
            {
                // Ensure data folder exists
                debugLogFile.getParentFile().mkdirs();
                // Creation runs only when the file is absent, so an existing log is kept.
                debugLogFile.createNewFile();
            }
            // The true flag appends to debug.log rather than truncating it on each start.
            fileHandler = new FileHandler(debugLogFile.getAbsolutePath(), true);
            fileHandler.setFormatter(new SimpleFormatter());
            debugLogger.addHandler(fileHandler);
        }
        catch (IOException e)
        {
            // If file handler cannot be created, log to server logger but continue.
            plugin.getLogger().warn("Could not create debug.log file handler", e);
        }
    }

    public void debug(String message)
    {
        // The flag is read on every call, so toggling debug takes effect without recreating the
        // monitor.
        if (Crates.isDebugEnabled())
        {
            debugLogger.info(message);
        }
    }

    public void logExecutorStats()
    {
        try
        {
            // The cast throws if the async service is not a ThreadPoolExecutor; the catch below
            // turns that into a debug line instead of failing the scheduled task.
            ThreadPoolExecutor exec = (ThreadPoolExecutor) Utilities.getAsyncService();
            String stats = String.format(
                    "Executor stats - Active: %d, PoolSize: %d, LargestPoolSize: %d, CompletedTasks: %d, TaskCount: %d, QueueSize: %d",
                    exec.getActiveCount(),
                    exec.getPoolSize(),
                    exec.getLargestPoolSize(),
                    exec.getCompletedTaskCount(),
                    exec.getTaskCount(),
                    exec.getQueue().size()
            );
            debug(stats);
        }
        catch (Exception e)
        {
            debug("Failed to log executor stats: " + e.getMessage());
        }
    }

    public void startPeriodicLogging()
    {
        // Runs first with no delay, then repeatedly with a period of 5 * 20 = 100 in the
        // scheduler's units, off the main thread.
        plugin.getScheduler().scheduleAsync(this::logExecutorStats, 0L, 5 * 20L);
    }

    /**
     * Safe to call when setup failed, because of the null check.
     */
    public void close()
    {
        if (fileHandler != null)
        {
            fileHandler.close();
        }
    }
}
