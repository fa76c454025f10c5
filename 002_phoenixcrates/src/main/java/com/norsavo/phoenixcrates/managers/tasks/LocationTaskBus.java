/*
 * Groups tick-driven subscribers by world and block position, so each occupied block gets one
 * repeating sync task (a Channel) instead of one task per subscriber. subscribe creates a channel
 * on demand and adds the subscriber with its release callback. Each run of the task ticks every
 * subscriber, drops the finished ones and runs their callbacks. A channel cancels its task and
 * removes itself from the map once it is empty, whether it was emptied by unsubscribe or by its
 * own tick. shutdown cancels every task and clears the map.
 */
package com.norsavo.phoenixcrates.managers.tasks;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public class LocationTaskBus {

    /**
     * Marks subscribers registered without a callback; finishSubscriber compares against it by
     * identity and skips running it.
     */
    private static final Runnable NO_OP_RELEASE = () -> {};
    private final ConcurrentHashMap<LocationKey, Channel> channels = new ConcurrentHashMap<>();

    public void subscribe(TaskSubscriber subscriber) {
        subscribe(subscriber, null);
    }

    public void subscribe(TaskSubscriber subscriber, Runnable onRelease) {
        // Subscribers with no location or no world are silently ignored, because LocationKey needs
        // the world's name.
        if (subscriber == null || subscriber.getLocation() == null || subscriber.getLocation().getWorld() == null) return;

        Location location = subscriber.getLocation();
        LocationKey key = LocationKey.from(location);
        Runnable releaseCallback = onRelease == null ? NO_OP_RELEASE : onRelease;
        // compute makes create-or-add atomic per key, so concurrent subscribes at the same block
        // share one channel and schedule only one task. Subscribing the same subscriber again
        // replaces its callback.
        channels.compute(key, (ignored, channel) -> {
            if (channel == null) {
                channel = new Channel(key, location);
            }
            channel.subscribers.put(subscriber, releaseCallback);
            return channel;
        });
    }

    public void unsubscribe(TaskSubscriber subscriber) {
        if (subscriber == null || subscriber.getLocation() == null || subscriber.getLocation().getWorld() == null) return;

        LocationKey key = LocationKey.from(subscriber.getLocation());
        Channel channel = channels.get(key);
        if (channel == null) return;

        // This runs the subscriber's release callback too, so an explicit unsubscribe also
        // triggers onRelease.
        channel.finishSubscriber(subscriber);
        if (channel.subscribers.isEmpty()) {
            channel.cancel();
            // The two-argument remove only deletes the entry while it still maps to this channel,
            // so a newer channel for the same key stays.
            channels.remove(key, channel);
        }
    }

    public void shutdown() {
        for (Channel channel : channels.values()) {
            channel.cancel();
        }
        channels.clear();
    }

    private final class Channel {
        private final LocationKey key;
        private final ConcurrentHashMap<TaskSubscriber, Runnable> subscribers;
        private final Task task;

        private Channel(LocationKey key, Location location) {
            this.key = key;
            this.subscribers = new ConcurrentHashMap<>();
            // Scheduled at the channel's location with a first delay and period of 1; tick is the
            // work done on each run.
            this.task = Crates.getScheduler().scheduleSync(location, this::tick, 1L, 1L);
        }

        private void tick() {
            // Iterates over a snapshot, so removals by finishSubscriber and concurrent subscribes
            // do not disturb the loop.
            for (Map.Entry<TaskSubscriber, Runnable> entry : new ArrayList<>(subscribers.entrySet())) {
                TaskSubscriber subscriber = entry.getKey();
                // A subscriber that was already finished is released without being ticked again.
                if (subscriber.isFinished()) {
                    finishSubscriber(subscriber);
                    continue;
                }
                // A failing subscriber is logged and does not stop the rest. It stays subscribed
                // unless it reports finished.
                try {
                    subscriber.tick();
                } catch (Exception ex) {
                    Crates.getLogger().error("Error while ticking location subscriber", ex);
                }
                if (subscriber.isFinished()) {
                    finishSubscriber(subscriber);
                }
            }

            if (subscribers.isEmpty()) {
                cancel();
                channels.remove(key, this);
            }
        }

        private void finishSubscriber(TaskSubscriber subscriber) {
            Runnable onRelease = subscribers.remove(subscriber);
            // null means another path already removed this subscriber, so each removal runs the
            // callback at most once.
            if (onRelease == null || onRelease == NO_OP_RELEASE) return;
            try {
                onRelease.run();
            } catch (Exception ex) {
                Crates.getLogger().error("Error while releasing location subscriber", ex);
            }
        }

        private void cancel() {
            task.cancel();
        }
    }

    /**
     * Identifies a block, not an exact point: (10.2, 64.0, 5.9) and (10.8, 64.5, 5.1) in the same
     * world both map to (10, 64, 5). getBlockX floors, so x = -0.5 maps to -1.
     */
    private static final class LocationKey {
        private final String world;
        private final int x;
        private final int y;
        private final int z;

        private LocationKey(String world, int x, int y, int z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private static LocationKey from(Location location) {
            return new LocationKey(
                    location.getWorld().getName(),
                    location.getBlockX(),
                    location.getBlockY(),
                    location.getBlockZ()
            );
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof LocationKey key)) return false;
            return x == key.x && y == key.y && z == key.z && Objects.equals(world, key.world);
        }

        @Override
        public int hashCode() {
            return Objects.hash(world, x, y, z);
        }
    }
}
