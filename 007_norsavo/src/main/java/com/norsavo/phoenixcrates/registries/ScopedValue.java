/*
 * Immutable holder pairing an action key with a value and an optional, nullable scope. Instances
 * come only from the of factory, and Lombok generates the getters.
 */
package com.norsavo.phoenixcrates.registries;

import com.norsavo.phoenixcrates.internal.Key;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

@Getter
public final class ScopedValue {

    private final Key action;
    private final Object scope;
    private final Object value;

    private ScopedValue(Key action, Object scope, Object value) {
        this.action = action;
        this.scope = scope;
        this.value = value;
    }

    public static ScopedValue of(Key action, @Nullable Object scope, Object value) {
        return new ScopedValue(action, scope, value);
    }

}
