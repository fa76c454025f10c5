package com.norsavo.phoenixcrates.lib.common.utils.objects;

/**
 * A value made on first use by initialize(); dispose() forgets it so the next get() makes a new
 * one.
 */
public abstract class LazyObject<T> {

    private volatile T value;

    public abstract T initialize();

    public T get() {
        T current = value;
        if (current == null) {
            synchronized (this) {
                if (value == null) value = initialize();
                current = value;
            }
        }
        return current;
    }

    public boolean isInitialized() {
        return value != null;
    }

    public synchronized void dispose() {
        value = null;
    }
}
