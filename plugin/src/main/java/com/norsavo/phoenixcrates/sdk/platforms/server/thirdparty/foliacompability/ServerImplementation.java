package com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * The schedulers of one kind of server: on Bukkit every sync scheduler is the main thread; on
 * Folia the global region, the region owning a place, or the region owning an entity.
 */
public interface ServerImplementation {

    TaskScheduler global();

    TaskScheduler region(Location location);

    default TaskScheduler region(Chunk chunk) {
        return region(chunk.getBlock(0, 0, 0).getLocation());
    }

    default TaskScheduler region(Block block) {
        return region(block.getLocation());
    }

    TaskScheduler entity(Entity entity);

    TaskScheduler async();

    /**
     * Whether the current thread may touch the place now.
     */
    boolean isOwnedByCurrentRegion(Location location);

    /**
     * Whether the current thread may touch the entity now.
     */
    boolean isOwnedByCurrentRegion(Entity entity);

    /**
     * Whether the current thread runs the global (main) tick.
     */
    boolean isGlobalTickThread();

    CompletableFuture<Boolean> teleportAsync(Entity entity, Location location);

    /**
     * Runs tasks on one scheduler. Delays and periods are in ticks.
     */
    interface TaskScheduler {

        TaskImplementation<Void> run(Runnable task);

        TaskImplementation<Void> runDelayed(Runnable task, long delay);

        TaskImplementation<Void> runAtFixedRate(Runnable task, long delay, long period);

        /**
         * Starts the task at once (off the tick for the async scheduler).
         */
        default TaskImplementation<Void> runNow(Runnable task) {
            return run(task);
        }
    }
}
