package com.norsavo.phoenixcrates.sdk.platforms.server.thirdparty.foliacompability;

/**
 * A task scheduled on the server, whatever scheduler runs it.
 */
public interface TaskImplementation<T> {

    void cancel();

    boolean isCancelled();
}
