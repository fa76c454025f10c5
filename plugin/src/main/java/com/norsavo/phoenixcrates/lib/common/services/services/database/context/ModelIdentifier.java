package com.norsavo.phoenixcrates.lib.common.services.services.database.context;

/**
 * A row model with its generated id and the lock its database writes hold.
 */
public interface ModelIdentifier {

    int getId();

    void setId(int id);

    Object getLock();
}
