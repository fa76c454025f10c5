/*
 * Keeps a win count and a last-win timestamp for each crate and reward pair in memory, and
 * periodically writes changed entries to a database. load must run first: it creates the
 * repository, fills the cache from every stored row, and schedules flushDirtyEntries with 100 as
 * both the delay and the period. Mutators change an entry under its own lock and mark it dirty.
 * Each flush copies the dirty values, inserts a row for entries that have no database id yet and
 * updates the rest. unload stops the schedule and runs one final flush.
 */
package com.norsavo.phoenixcrates.managers.crates.rewards;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalRewardStatsTracker {
    private final PhoenixCrates plugin;
    private DatabaseRepository<RewardGlobalStatsModel> databaseRepository;
    /**
     * Keys are two-element [crate, reward] lists; Arrays.asList compares by elements, so a freshly
     * built key finds the stored entry.
     */
    private final Map<List<String>, CachedStat> cache = new ConcurrentHashMap<>();
    private Task flushTask;

    public GlobalRewardStatsTracker(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    public void load() {
        databaseRepository = new DatabaseRepository<>(plugin.getDatabaseProvider(), RewardGlobalStatsModel.class);
        for (RewardGlobalStatsModel model : databaseRepository.fetchAllNow())
            cache.put(compositeKey(model.getCrateIdentifier(), model.getRewardIdentifier()), new CachedStat(model.getId(), model.getWinAmount(), model.getLastWinTimestamp()));
        flushTask = Crates.getScheduler().scheduleAsync(this::flushDirtyEntries, 100L, 100L);
    }

    public void unload() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        // The flush runs after cancelling, so changes made since the last scheduled run are still
        // queued for writing.
        flushDirtyEntries();
    }

    public int getWinAmount(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        // A pair that has never been recorded reads as 0, and no entry is created for it.
        return stat == null ? 0 : stat.winAmount;
    }

    public long getLastWinTimestamp(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        return stat == null ? 0L : stat.lastWinTimestamp;
    }

    public void incrementWinAmount(String crateIdentifier, String rewardIdentifier) {
        // New entries start with database id -1, which makes the next flush insert them rather
        // than update them.
        cache.computeIfAbsent(compositeKey(crateIdentifier, rewardIdentifier), key -> new CachedStat(-1, 0, 0L)).increment();
    }

    public void markRewardWon(String crateIdentifier, String rewardIdentifier) {
        cache.computeIfAbsent(compositeKey(crateIdentifier, rewardIdentifier), key -> new CachedStat(-1, 0, 0L)).touch();
    }

    /**
     * Returns false for an unknown pair without creating an entry, unlike setWinAmount, which
     * creates one.
     */
    public boolean resetWinAmount(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        if (stat == null)
            return false;
        stat.reset();
        return true;
    }

    public void setWinAmount(String crateIdentifier, String rewardIdentifier, int winAmount) {
        cache.computeIfAbsent(compositeKey(crateIdentifier, rewardIdentifier), key -> new CachedStat(-1, 0, 0L)).set(winAmount);
    }

    public boolean resetCooldown(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        if (stat == null)
            return false;
        stat.resetCooldown();
        return true;
    }

    private static List<String> compositeKey(String crateIdentifier, String rewardIdentifier) {
        return Arrays.asList(crateIdentifier, rewardIdentifier);
    }

    private void flushDirtyEntries() {
        for (Map.Entry<List<String>, CachedStat> entry : cache.entrySet()) {
            CachedStat stat = entry.getValue();
            // Entries whose insert is still in flight are skipped so the same row is not inserted
            // twice; unchanged entries are skipped too.
            if (stat.inserting || !stat.dirty)
                continue;
            int winAmount;
            long lastWinTimestamp;
            // The values are copied and dirty is cleared under the same lock, so a change made
            // after the copy sets dirty again and is written by the next flush.
            synchronized (stat.lock) {
                winAmount = stat.winAmount;
                lastWinTimestamp = stat.lastWinTimestamp;
                stat.dirty = false;
            }
            String crateIdentifier = entry.getKey().get(0);
            String rewardIdentifier = entry.getKey().get(1);
            String compositeIdentifier = crateIdentifier + ":" + rewardIdentifier;
            // An id of zero or less means no row exists yet for this pair.
            if (stat.databaseId <= 0) {
                stat.inserting = true;
                RewardGlobalStatsModel model = new RewardGlobalStatsModel(new Object(), -1, compositeIdentifier, crateIdentifier, rewardIdentifier, winAmount, lastWinTimestamp);
                // On success the model's id is kept so later flushes update that row. Any other
                // outcome, including an exception, sets dirty again so the insert is retried. The
                // inserting flag is cleared last.
                databaseRepository.insertLater(model).whenComplete((result, throwable) -> {
                    if (Boolean.TRUE.equals(result))
                        stat.databaseId = model.getId();
                    else
                        stat.dirty = true;
                    stat.inserting = false;
                });
                continue;
            }
            RewardGlobalStatsModel model = new RewardGlobalStatsModel(new Object(), stat.databaseId, compositeIdentifier, crateIdentifier, rewardIdentifier, winAmount, lastWinTimestamp);
            databaseRepository.updateLater(model);
        }
    }

    /**
     * The fields are volatile so the flushing thread sees the latest values; the lock makes each
     * change and its dirty flag one step.
     */
    private static final class CachedStat {
        private final Object lock = new Object();
        private volatile int databaseId;
        private volatile int winAmount;
        private volatile long lastWinTimestamp;
        private volatile boolean dirty;
        private volatile boolean inserting;

        private CachedStat(int databaseId, int winAmount, long lastWinTimestamp) {
            this.databaseId = databaseId;
            this.winAmount = winAmount;
            this.lastWinTimestamp = lastWinTimestamp;
        }

        private void increment() {
            synchronized (lock) {
                // Incrementing is a read-modify-write, which a volatile field alone cannot make
                // atomic, so it happens inside the lock.
                winAmount++;
                dirty = true;
            }
        }

        private void touch() {
            synchronized (lock) {
                lastWinTimestamp = System.currentTimeMillis();
                dirty = true;
            }
        }

        /**
         * A reset zeroes only the win count and leaves the last-win timestamp untouched.
         */
        private void reset() {
            set(0);
        }

        private void set(int winAmount) {
            synchronized (lock) {
                this.winAmount = winAmount;
                dirty = true;
            }
        }

        private void resetCooldown() {
            synchronized (lock) {
                this.lastWinTimestamp = 0L;
                dirty = true;
            }
        }
    }
}
