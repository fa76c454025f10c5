package com.norsavo.phoenixcrates.api.sdk.database;

/**
 * Database row with an integer id and a lock for synchronization.
 */
public interface DbModel {
    void setId(int id);

    int getId();

    /**
     * Returns the lock object for synchronizing database operations.
     *
     * @return The lock object
     */
    Object getLock();
}
