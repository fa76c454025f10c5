package com.norsavo.phoenixcrates.network;

import java.util.concurrent.CompletableFuture;

/**
 * Messaging channel that carries {@link CrossServerMessage}s to the other
 * servers of the network.
 */
public interface CrossServerChannel {

    /**
     * @return the id of this server, used as the origin of published messages
     */
    String getServerId();

    /**
     * Publishes a message to the other servers. The {@link CrossServerMessage#getOrigin()}
     * is already set to {@link #getServerId()}.
     */
    CompletableFuture<Boolean> publish(CrossServerMessage message);
}
