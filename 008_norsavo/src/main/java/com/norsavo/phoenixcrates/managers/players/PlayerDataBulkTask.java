/*
 * Runs one player-data job at a time in batches of 100 off the main thread, reporting progress to
 * whoever started it. A start method claims the shared running flag and schedules load, which
 * resolves the target UUIDs and then calls processNextBatch. Each batch waits for all its futures
 * before scheduling the next one after a short delay. The chain ends in complete or fail, and both
 * clear the flag. The mutation-based start shares one row map between its loader and its
 * processor, so each UUID is paired with the database row fetched for it.
 */
package com.norsavo.phoenixcrates.managers.players;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.PlayersManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Processes {@link PlayerData} in async batches without saving the whole player cache at once.
 */
public class PlayerDataBulkTask {
    /**
     * Shared by every task, so a second start is refused until complete or fail clears the flag.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    private static final int BATCH_SIZE = 100;
    private static final long TICKS_BETWEEN_BATCHES = 5;
    private static final long BATCH_TIMEOUT_SECONDS = 30;
    private static final int PROGRESS_BAR_LENGTH = 20;
    private static final int CONSOLE_PROGRESS_STEP = 10;

    private final Actor issuer;
    private final String taskName;
    private final Supplier<? extends Collection<UUID>> loader;
    private final Function<UUID, CompletableFuture<Boolean>> processor;
    /**
     * Counts only results that finish with TRUE, including late ones from a batch that timed out.
     */
    private final AtomicInteger changed = new AtomicInteger();

    /**
     * Starts empty so a null loader result still runs the batch loop and completes at once.
     */
    private List<UUID> targets = Collections.emptyList();
    private int processed;
    private int lastConsolePercent;
    private long startedAt;

    private PlayerDataBulkTask(Actor issuer, String taskName, Supplier<? extends Collection<UUID>> loader,
                               Function<UUID, CompletableFuture<Boolean>> processor) {
        this.issuer = issuer;
        this.taskName = taskName;
        this.loader = loader;
        this.processor = processor;
    }

    /**
     * Processes every player known by the system, including offline players stored only in the database.
     */
    public static boolean start(Actor issuer, String taskName, Predicate<PlayerData> mutation) {
        // The loader fills this map and each processor call removes its own row, so a UUID gets
        // its row at most once.
        Map<UUID, PlayerDatabaseModelImpl> rows = new ConcurrentHashMap<>();
        return start(
                issuer,
                taskName,
                () -> loadPlayerRows(rows),
                uniqueId -> mutatePlayer(uniqueId, rows.remove(uniqueId), mutation)
        );
    }

    /**
     * Processes an explicitly resolved set of targets. The loader runs on the async bulk thread.
     */
    public static boolean start(Actor issuer, String taskName, Supplier<? extends Collection<UUID>> loader,
                                Function<UUID, CompletableFuture<Boolean>> processor) {
        // compareAndSet makes the check and the claim a single step, so two callers cannot both
        // start a task.
        if (!RUNNING.compareAndSet(false, true)) {
            Translations.send(issuer, Translations.t("bulk-task.already-running"));
            return false;
        }

        PlayerDataBulkTask task = new PlayerDataBulkTask(issuer, taskName, loader, processor);
        Crates.getScheduler().runAsync(task::load);
        return true;
    }

    /**
     * Runs an action on the online player's scheduler when possible, otherwise on the global one.
     */
    public static <T> CompletableFuture<T> supplyOnOwnerThread(UUID uniqueId, Supplier<T> action) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Any exception from the action completes the future exceptionally; awaitBatch then
        // rethrows it and the task fails.
        Runnable apply = () -> {
            try {
                result.complete(action.get());
            } catch (Throwable throwable) {
                result.completeExceptionally(throwable);
            }
        };

        Player online = Bukkit.getPlayer(uniqueId);
        if (online != null) {
            Crates.getScheduler().execute(online, apply);
        } else {
            Crates.getScheduler().execute(apply);
        }
        return result;
    }

    private static Collection<UUID> loadPlayerRows(Map<UUID, PlayerDatabaseModelImpl> rows) {
        PlayersManager manager = Crates.getPlayersManager();
        List<PlayerDatabaseModelImpl> fetched = manager.getDatabaseRepository().fetchAllNow();
        if (fetched != null) {
            for (PlayerDatabaseModelImpl model : fetched) {
                rows.put(UUID.fromString(model.getUniqueId()), model);
            }
        }

        // Database rows come first, then cached players not already present, so a player who is
        // both is processed only once.
        Set<UUID> targets = new LinkedHashSet<>(rows.keySet());
        targets.addAll(manager.getPlayers().keySet());
        return targets;
    }

    private static CompletableFuture<Boolean> mutatePlayer(UUID uniqueId, PlayerDatabaseModelImpl model,
                                                           Predicate<PlayerData> mutation) {
        PlayersManager manager = Crates.getPlayersManager();
        PlayerData cached = (PlayerData) manager.getPlayers().get(uniqueId);
        // A cached player is changed in memory on its owner thread and no database update is
        // issued here.
        if (cached != null) {
            return supplyOnOwnerThread(uniqueId, () -> mutation.test(cached));
        }
        // A player with neither a cache entry nor a database row counts as unchanged.
        if (model == null) {
            return CompletableFuture.completedFuture(false);
        }

        PlayerData detached = PlayerData.from(model);
        // A false result from the predicate means no change, so the update is skipped.
        if (!mutation.test(detached)) {
            return CompletableFuture.completedFuture(false);
        }
        return manager.getPlayerDataLayer().update(detached.getDatabaseModel()).thenApply(ignored -> true);
    }

    private void load() {
        try {
            Translations.send(issuer, Translations.t("bulk-task.loading", "%task%", taskName));
            startedAt = System.currentTimeMillis();
            Collection<UUID> loaded = loader.get();
            if (loaded != null) {
                // The LinkedHashSet removes duplicate UUIDs but keeps the loader's order.
                targets = new ArrayList<>(new LinkedHashSet<>(loaded));
            }
            processNextBatch();
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }

    private void processNextBatch() {
        try {
            // The slice runs from processed up to BATCH_SIZE further, capped at the list size; 250
            // targets give the slices 0–100, 100–200 and 200–250.
            int end = Math.min(processed + BATCH_SIZE, targets.size());
            List<CompletableFuture<Boolean>> results = new ArrayList<>(end - processed);
            for (int i = processed; i < end; i++) {
                results.add(process(targets.get(i)));
            }
            // Blocks this async thread until the batch ends or times out, so batches never
            // overlap.
            awaitBatch(results);

            processed = end;
            sendProgress();

            if (processed >= targets.size()) {
                complete();
                return;
            }
            // Each batch schedules the next one itself, so only one batch runs at a time, 5 ticks
            // apart.
            Crates.getScheduler().runAsync(this::processNextBatch, TICKS_BETWEEN_BATCHES);
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }

    private CompletableFuture<Boolean> process(UUID uniqueId) {
        CompletableFuture<Boolean> result = processor.apply(uniqueId);
        // A processor that returns null is treated as having made no change.
        if (result == null) {
            return CompletableFuture.completedFuture(false);
        }
        return result.thenApply(changed -> {
            if (Boolean.TRUE.equals(changed)) this.changed.incrementAndGet();
            return changed;
        });
    }

    private void awaitBatch(List<CompletableFuture<Boolean>> results) throws Throwable {
        if (results.isEmpty()) return;
        try {
            CompletableFuture.allOf(results.toArray(new CompletableFuture[0])).get(BATCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException timeout) {
            // The futures that timed out keep running; the task moves on without them.
            Crates.getLogger().warn(taskName + ": a batch of players did not finish within " + BATCH_TIMEOUT_SECONDS + "s, continuing with the next one");
        } catch (ExecutionException executionException) {
            // Rethrows the underlying cause rather than the wrapper, so fail reports the real
            // error.
            throw executionException.getCause() == null ? executionException : executionException.getCause();
        }
    }

    private void sendProgress() {
        int total = targets.size();
        // The long cast keeps processed * 100 from overflowing; an empty target list counts as
        // 100%.
        int percent = total == 0 ? 100 : (int) ((long) processed * 100L / total);

        if (issuer.isPlayer()) {
            Player player = (Player) issuer.raw();
            if (!player.isOnline()) return;

            String message = Translations.t("bulk-task.progress",
                    "%task%", taskName,
                    "%current%", processed,
                    "%total%", total,
                    "%bar%", progressBar(percent),
                    "%percent%", percent)[0];
            // A player issuer gets an action-bar update after every batch, sent on that player's
            // own scheduler.
            Crates.getScheduler().execute(player, () -> Utilities.getNMSFactory().sendActionBarPacket(Collections.singletonList(player), message));
            return;
        }

        // The console gets a line only after at least 10 more points of progress, and never at
        // 100, because the completion message covers that.
        if (percent < lastConsolePercent + CONSOLE_PROGRESS_STEP || percent >= 100) {
            return;
        }
        // Rounds down to a multiple of 10; at 37% the stored value becomes 30, so the next line
        // needs 40%.
        lastConsolePercent = percent - percent % CONSOLE_PROGRESS_STEP;
        Translations.send(issuer, Translations.t("bulk-task.progress",
                "%task%", taskName,
                "%current%", processed,
                "%total%", total,
                "%bar%", progressBar(percent),
                "%percent%", percent));
    }

    private static String progressBar(int percent) {
        // At 45%, 45 * 20 / 100 gives 9 bars in the first color and 11 after the color switch; at
        // 100% the index never reaches filled, so no switch is added.
        int filled = Math.min(PROGRESS_BAR_LENGTH, percent * PROGRESS_BAR_LENGTH / 100);
        StringBuilder bar = new StringBuilder("§a");
        for (int i = 0; i < PROGRESS_BAR_LENGTH; i++) {
            if (i == filled) {
                bar.append("§7");
            }
            bar.append('|');
        }
        return bar.toString();
    }

    private void complete() {
        // The flag is cleared only after this delayed sync step, so a new task cannot start before
        // the completion message is sent.
        Crates.getScheduler().runSync(() -> {
            RUNNING.set(false);
            Translations.send(issuer, Translations.t("bulk-task.completed",
                    "%task%", taskName,
                    "%total%", targets.size(),
                    "%changed%", changed.get(),
                    "%time%", String.format("%.1f", ((System.currentTimeMillis() - startedAt) / 1000.0))));
        }, TICKS_BETWEEN_BATCHES);
    }

    private void fail(Throwable throwable) {
        // Clears the flag at once, and the remaining batches are dropped.
        RUNNING.set(false);
        Translations.error(issuer, throwable);
    }
}
