// Stand-in server: the scheduler; sync tasks run when the console advances ticks, async tasks on a thread pool.
package standin.server;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Object, Long> inFlight = new ConcurrentHashMap<>();
    private final AtomicLong syncQueuedOffMain = new AtomicLong();
    private final ExecutorService pool = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Scheduler Async #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile long currentTick;

    public StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** The number of ticks run so far. */
    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs one tick on the calling (main) thread: every sync task that is due, and hands due async tasks to the pool. */
    public void tick() {
        long tick = ++currentTick;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks.values()) if (!task.cancelled && !task.inFlight && task.nextRun <= tick) due.add(task);
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.sync) {
                task.runOnce();
                task.reschedule(tick);
            } else {
                submitAsync(task);
            }
        }
    }

    /**
     * Waits (at most the given time) until no async work that started less than that time ago runs (longer work counts as
     * background work); it returns early when async work queues a sync task, since that task may be waited for (callSyncMethod).
     */
    public void awaitAsync(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long queued = syncQueuedOffMain.get();
        while (System.currentTimeMillis() < end && syncQueuedOffMain.get() == queued && recentWorkRunning(timeoutMillis)) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean recentWorkRunning(long maxAgeMillis) {
        long now = System.currentTimeMillis();
        for (long start : inFlight.values()) if (now - start < maxAgeMillis) return true;
        return false;
    }

    private void submitAsync(Task task) {
        task.inFlight = true;
        Object token = new Object();
        inFlight.put(token, System.currentTimeMillis());
        pool.execute(() -> {
            try {
                task.runOnce();
            } finally {
                task.inFlight = false;
                task.reschedule(currentTick);
                inFlight.remove(token);
            }
        });
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        if (delay < 0) delay = 0;
        if (period == 0) period = 1;
        else if (period < -1) period = -1;
        Task task = new Task(ids.getAndIncrement(), plugin, runnable, sync, period);
        task.nextRun = currentTick + Math.max(delay, 1);
        // An async task with no delay goes to the pool at once here, while the CraftBukkit
        // scheduler starts it only at its next tick.
        boolean immediate = !sync && delay == 0;
        if (immediate) task.inFlight = true;
        tasks.put(task.id, task);
        if (sync && !server.isPrimaryThread()) syncQueuedOffMain.incrementAndGet();
        if (immediate) submitAsync(task);
        return task;
    }

    /** Runs work on the pool outside any plug-in task (e.g. async chat); awaitAsync waits for it too. */
    public void runDetached(Runnable work) {
        Object token = new Object();
        inFlight.put(token, System.currentTimeMillis());
        pool.execute(() -> {
            try {
                work.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Asynchronous work generated an exception", ex);
            } finally {
                inFlight.remove(token);
            }
        });
    }

    void shutdown() {
        for (Task task : tasks.values()) task.cancel();
        pool.shutdownNow();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period).getTaskId();
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        schedule(plugin, future, true, 0, -1);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) task.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) if (task.plugin == plugin) task.cancel();
    }

    @Override
    public boolean isCurrentlyRunning(int taskId) {
        Task task = tasks.get(taskId);
        return task != null && task.running;
    }

    @Override
    public boolean isQueued(int taskId) {
        Task task = tasks.get(taskId);
        return task != null && !task.cancelled;
    }

    @Override
    public List<BukkitTask> getPendingTasks() {
        List<BukkitTask> pending = new ArrayList<>();
        for (Task task : tasks.values()) if (!task.cancelled) pending.add(task);
        pending.sort(Comparator.comparingInt(BukkitTask::getTaskId));
        return pending;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    /** One scheduled task: runs once, or every period ticks until cancelled. */
    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;
        private volatile boolean running;
        private volatile boolean inFlight;

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void runOnce() {
            running = true;
            try {
                runnable.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", ex);
            } finally {
                running = false;
            }
        }

        void reschedule(long tick) {
            if (period > 0 && !cancelled) nextRun = tick + period;
            else tasks.remove(id, this);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return plugin;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (runnable instanceof FutureTask) ((FutureTask<?>) runnable).cancel(false);
            if (!inFlight) tasks.remove(id, this);
        }
    }
}
