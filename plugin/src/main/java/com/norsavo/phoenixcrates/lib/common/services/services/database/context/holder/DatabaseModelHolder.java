package com.norsavo.phoenixcrates.lib.common.services.services.database.context.holder;

import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;

/**
 * An object kept in memory that is saved as a row model; -1 as id means not saved yet.
 */
public interface DatabaseModelHolder<M extends ModelIdentifier> {

    int getDatabaseId();

    void setDatabaseId(int id);

    void markDirty();

    void unmarkDirty();

    boolean isDirty();

    M getDatabaseModel();
}
