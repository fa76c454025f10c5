/*
 * Keeps global win counts and last-win times per crate and reward pair in memory and writes
 * changes back to a database table in the background. load must run first: it reads every stored
 * row into the cache and starts the repeating async flush. Callers read and change the cache
 * through the public methods, and each change marks its entry dirty. Each flush writes dirty
 * entries, inserting those without a database id and updating the rest. unload stops the task and
 * flushes once more.
 */
package com.norsavo.phoenixcrates.managers.crates.rewards;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalRewardStatsTracker {

    private final PhoenixCrates plugin;
    /**
     * Created in load, so flushDirtyEntries depends on load having run.
     */
    private DatabaseRepository<RewardGlobalStatsModel> databaseRepository;
    /**
     * Keyed by "crate:reward" and shared between the caller's thread and the async flush task,
     * hence the concurrent map.
     */
    private final Map<String, CachedStat> cache = new ConcurrentHashMap<>();

    private Task flushTask;

    public GlobalRewardStatsTracker(PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.databaseRepository = new DatabaseRepository<>(plugin.getDatabaseProvider(), RewardGlobalStatsModel.class);

        // Reads all rows synchronously, so every later read is served from memory.
        for (RewardGlobalStatsModel model : databaseRepository.fetchAllNow()) {
            cache.put(model.getCompositeIdentifier(), new CachedStat(model.getId(), model.getWinAmount(), model.getLastWinTimestamp()));
        }

        // Repeats with the same value for initial delay and period, 100 each.
        flushTask = Crates.getScheduler().scheduleAsync(this::flushDirtyEntries, 100L, 100L);
    }

    public void unload() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        // A final pass so that changes made since the last scheduled flush are handed to the
        // repository.
        flushDirtyEntries();
    }

    public int getWinAmount(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        // An unknown pair reads as 0 and is not added to the cache.
        return stat == null ? 0 : stat.winAmount;
    }

    public long getLastWinTimestamp(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        return stat == null ? 0L : stat.lastWinTimestamp;
    }

    public void incrementWinAmount(String crateIdentifier, String rewardIdentifier) {
        // A new pair starts at id -1 and count 0, which sends it down the insert path on the next
        // flush.
        cache.computeIfAbsent(compositeKey(crateIdentifier, rewardIdentifier), key -> new CachedStat(-1, 0, 0L))
                .increment();
    }

    public void markRewardWon(String crateIdentifier, String rewardIdentifier) {
        cache.computeIfAbsent(compositeKey(crateIdentifier, rewardIdentifier), key -> new CachedStat(-1, 0, 0L))
                .touch();
    }

    public boolean resetWinAmount(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        if (stat == null) {
            // Returns false for a pair never loaded or recorded, and creates no entry for it.
            return false;
        }
        stat.reset();
        return true;
    }

    public boolean resetCooldown(String crateIdentifier, String rewardIdentifier) {
        CachedStat stat = cache.get(compositeKey(crateIdentifier, rewardIdentifier));
        if (stat == null) {
            return false;
        }
        stat.resetCooldown();
        return true;
    }

    private static String compositeKey(String crateIdentifier, String rewardIdentifier) {
        // The flush splits this key at the first ':', so a colon in the crate identifier would
        // move text into the reward part.
        return crateIdentifier + ":" + rewardIdentifier;
    }

    private void flushDirtyEntries() {
        for (Map.Entry<String, CachedStat> entry : cache.entrySet()) {
            CachedStat stat = entry.getValue();

            // Entries whose insert is still pending are skipped, so a row is never inserted twice;
            // they are picked up on a later flush.
            if (stat.inserting || !stat.dirty) {
                continue;
            }

            int winAmount;
            long lastWinTimestamp;
            // Reads both values and clears dirty under the same lock the mutators use; a change
            // made after this point sets dirty again and is written next time.
            synchronized (stat.lock) {
                winAmount = stat.winAmount;
                lastWinTimestamp = stat.lastWinTimestamp;
                stat.dirty = false;
            }

            String compositeIdentifier = entry.getKey();
            int separatorIndex = compositeIdentifier.indexOf(':');
            String crateIdentifier = compositeIdentifier.substring(0, separatorIndex);
            String rewardIdentifier = compositeIdentifier.substring(separatorIndex + 1);

            // Entries created in memory carry -1, and loaded rows carry their stored id.
            if (stat.databaseId <= 0) {
                stat.inserting = true;

                RewardGlobalStatsModel model = new RewardGlobalStatsModel(
                        new Object(),
                        -1,
                        compositeIdentifier,
                        crateIdentifier,
                        rewardIdentifier,
                        winAmount,
                        lastWinTimestamp
                );

                databaseRepository.insertLater(model)
                        .whenComplete((result, throwable) -> {
                            // On success the model's id is copied into the stat, and later flushes
                            // update by that id if it is positive; on failure dirty is set again
                            // so the next flush retries.
                            if (Boolean.TRUE.equals(result)) {
                                stat.databaseId = model.getId();
                            } else {
                                stat.dirty = true;
                            }
                            // Cleared last, so the entry stays skipped until the outcome has been
                            // recorded.
                            stat.inserting = false;
                        });
                continue;
            }

            RewardGlobalStatsModel model = new RewardGlobalStatsModel(
                    new Object(),
                    stat.databaseId,
                    compositeIdentifier,
                    crateIdentifier,
                    rewardIdentifier,
                    winAmount,
                    lastWinTimestamp
            );
            // Sends the snapshot taken above, not the live fields, so every write carries a count
            // and timestamp read under the same lock.
            databaseRepository.updateLater(model);
        }
    }

    /**
     * The mutable record behind each cache entry. The volatile fields let the flush thread and the
     * getters read them without the lock, while every change takes the lock.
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

        private void reset() {
            synchronized (lock) {
                winAmount = 0;
                dirty = true;
            }
        }

        private void resetCooldown() {
            synchronized (lock) {
                lastWinTimestamp = 0L;
                dirty = true;
            }
        }
    }
}
