/*
 * An identifier that stores its string upper-cased under the root locale, so two keys are equal
 * and hash alike exactly when their ids match regardless of the input case.
 */
package com.norsavo.phoenixcrates.internal;

import java.util.Locale;

public final class Key {
    private final String id;

    private Key(String id) {
        this.id = id.toUpperCase(Locale.ROOT);
    }

    public static Key of(String id) {
        return new Key(id);
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && id.equals(((Key) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
