/*
 * Tracks, beside a HashSet of database-backed holders, which members need an insert, update or
 * delete, so a save routine can call getDirtyObjects, write those rows, then call
 * clearDirtyObjects. Adds and removals record an action in a shared map, always under a lock on
 * that map. Updates are found only when getDirtyObjects scans the set for dirty members. The code
 * treats an id of -1 as having no row yet.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.database.context.holder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Custom implementation of {@link java.util.Set} that keeps track of changes (including changes to child objects),
 * exposes them with {@link #getDirtyObjects()} and erases the changes made to the objects
 * with {@link #clearDirtyObjects()} <b><u>AFTER SAVING THE OBJECTS TO DATABASE</u></b>
 *
 * @param <V> Type of objects that are gonna be saved to the database
 */
public class DatabaseList<V extends DatabaseModelHolder<?>> extends HashSet<V> {

    private static final long serialVersionUID = -2315199106272678986L;

    /**
     * Holds one pending action per object, so a later put replaces an earlier action for the same
     * object.
     */
    private final Map<V, DatabaseAction> objectsToSync = new HashMap<>();

    public DatabaseList(Collection<V> collection) {
        super(collection);
    }

    public DatabaseList() {
    }

    public enum DatabaseAction {
        INSERT, UPDATE, DELETE
    }

    @Override
    public boolean add(V objectDataHolder) {
        synchronized (objectsToSync){
            // Records INSERT whatever the id is and even if the object is already a member;
            // getDirtyObjects later drops entries that no longer apply.
            objectsToSync.put(objectDataHolder, DatabaseAction.INSERT);
        }
        return super.add(objectDataHolder);
    }

    @Override
    public boolean addAll(Collection<? extends V> l) {
        boolean modified = false;
        for (V value : l) {
            // Unlike add, only objects with id -1 are queued for insert here.
            if(value.getDatabaseId() == -1) {
                synchronized (objectsToSync) {
                    objectsToSync.put(value, DatabaseAction.INSERT);
                }
            }
            modified |= super.add(value);
        }
        return modified;
    }

    public boolean remove(V o) {
        if (super.remove(o)) {
            // Only objects with a row get a DELETE. Removing an unsaved object leaves its INSERT
            // entry, which getDirtyObjects drops because the object is no longer a member.
            if (o.getDatabaseId() > -1) {
                synchronized (objectsToSync) {
                    objectsToSync.put(o, DatabaseAction.DELETE);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean removeAll(Collection<?> l) {
        boolean modified = false;
        for (Object value : l) {
            if (super.remove(value)) {
                // The cast runs only after a successful removal, so the value was a member of the
                // set.
                if((((DatabaseModelHolder<?>) value).getDatabaseId() > -1)) {
                    synchronized (objectsToSync) {
                        objectsToSync.put((V) value, DatabaseAction.DELETE);
                    }
                }
                modified = true;
            }
        }
        return modified;
    }

    public Map<V, DatabaseAction> getDirtyObjects() {
        synchronized (objectsToSync) {
            if (objectsToSync.size() > 0) {
                Iterator<Map.Entry<V, DatabaseAction>> iterator = objectsToSync.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<V, DatabaseAction> entry = iterator.next();
                    V value = entry.getKey();
                    DatabaseAction action = entry.getValue();

                    // Prunes stale entries: an INSERT whose object left the set or has since got
                    // an id, and a DELETE whose object was re-added or has id -1. Example: an
                    // object added with id -1 and later given id 5 loses its INSERT here and, if
                    // it is dirty, gets an UPDATE from the loop below.
                    if ((action == DatabaseAction.INSERT && (!super.contains(value) || (value.getDatabaseId() != -1)))
                            || (action == DatabaseAction.DELETE && (super.contains(value) || (value.getDatabaseId() == -1)))) {
                        iterator.remove();
                    }
                }
            }

            for (V value : this) {
                if(value.isDirty() && (value.getDatabaseId() != -1)) {
                    // putIfAbsent stops UPDATE from replacing a pending INSERT or DELETE.
                    objectsToSync.putIfAbsent(value, DatabaseAction.UPDATE);
                }
            }

            // Returns the live tracking map rather than a copy, so clearDirtyObjects empties what
            // the caller holds.
            return objectsToSync;
        }
    }

    public void clearDirtyObjects() {
        synchronized (objectsToSync) {
            // Unmarks every tracked object, including deleted ones that are no longer in the set.
            for (V value : objectsToSync.keySet()) {
                value.unmarkDirty();
            }
            objectsToSync.clear();
        }
    }

}
