package com.norsavo.phoenixcrates.network;

import java.util.Objects;

import lombok.Getter;

/**
 * A message exchanged between server instances of the same network, identified
 * by a {@link #getType() type} and carrying a free-form string
 * {@link #getPayload() payload}.
 */
@Getter
public final class CrossServerMessage {

    /**
     * Type of the message; listeners subscribe per type.
     */
    private final String type;

    /**
     * Id of the server that emitted the message.
     */
    private final String origin;
    /**
     * Free-form payload; never null, empty when none was given.
     */
    private final String payload;
    /**
     * Epoch millis of emission.
     */
    private final long sentAt;

    /**
     * Null type or origin throws NullPointerException. A null payload becomes "" so listeners
     * never need a null check. sentAt is stored unchecked.
     */
    public CrossServerMessage(String type, String origin, String payload, long sentAt) {
        this.type = Objects.requireNonNull(type, "type");
        this.origin = Objects.requireNonNull(origin, "origin");
        this.payload = payload == null ? "" : payload;
        this.sentAt = sentAt;
    }
}
