package com.norsavo.phoenixcrates.network;

import com.norsavo.phoenixcrates.Crates;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Generic cross-server messaging facade.
 *
 * <p>The transport is supplied via {@link #register(CrossServerChannel)}; when
 * none is registered, publishing does nothing. Incoming messages are handed to
 * {@link #dispatch(CrossServerMessage)}, which forwards them to the listeners
 * registered with {@link #subscribe(String, Consumer)} for the message type.
 */
public final class CrossServerMessenger {

    /**
     * Holds at most one transport. register replaces any previous one.
     */
    private static final AtomicReference<CrossServerChannel> CHANNEL = new AtomicReference<>();
    /**
     * Copy-on-write sets let dispatch iterate while listeners are added or removed. Adding an
     * equal listener twice keeps a single entry.
     */
    private static final Map<String, Set<Consumer<CrossServerMessage>>> LISTENERS = new ConcurrentHashMap<>();

    private CrossServerMessenger() {
    }

    /**
     * Registers the transport.
     */
    public static void register(CrossServerChannel channel) {
        CHANNEL.set(Objects.requireNonNull(channel, "channel"));
    }

    /**
     * Unregisters the transport.
     *
     * @param channel channel previously registered; mismatch is ignored
     */
    public static void unregister(CrossServerChannel channel) {
        // compareAndSet means unregistering an older channel leaves a newer registered one in
        // place.
        CHANNEL.compareAndSet(channel, null);
    }

    /**
     * @return {@code true} if a transport is registered, i.e. cross-server
     *         messages are actually emitted
     */
    public static boolean isAvailable() {
        return CHANNEL.get() != null;
    }

    /**
     * Publishes a message through the registered transport. No-op (and the
     * returned future is {@code false}) when no transport is registered.
     */
    public static CompletableFuture<Boolean> publish(String type, String payload) {
        // Read once so the null check and the publish use the same channel even if it is
        // unregistered meanwhile.
        CrossServerChannel channel = CHANNEL.get();
        if (channel == null) {
            return CompletableFuture.completedFuture(false);
        }
        return channel.publish(new CrossServerMessage(type, channel.getServerId(), payload, System.currentTimeMillis()));
    }

    /**
     * Subscribes to messages of the given type.
     */
    public static void subscribe(String type, Consumer<CrossServerMessage> listener) {
        Objects.requireNonNull(listener, "listener");
        // ConcurrentHashMap rejects a null type with NullPointerException.
        LISTENERS.computeIfAbsent(type, key -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public static void unsubscribe(String type, Consumer<CrossServerMessage> listener) {
        // Drops the type entry once its last listener is gone
        LISTENERS.computeIfPresent(type, (key, listeners) -> {
            listeners.remove(listener);
            return listeners.isEmpty() ? null : listeners;
        });
    }

    /**
     * Called by the transport when an incoming message is received; forwards it
     * to every listener of its type and logs listeners that fail.
     */
    public static void dispatch(CrossServerMessage message) {
        // Messages of a type with no listeners are dropped.
        Set<Consumer<CrossServerMessage>> listeners = LISTENERS.get(message.getType());
        if (listeners == null) {
            return;
        }
        for (Consumer<CrossServerMessage> listener : listeners) {
            try {
                listener.accept(message);
            } catch (RuntimeException exception) {
                Crates.getLogger().error("Cross-server listener for " + message.getType()
                        + " from server " + message.getOrigin() + " failed", exception);
            }
        }
    }
}
