/*
 * Wraps an underlying platform object behind identity, permission and messaging calls, with raw()
 * handing back that wrapped object.
 */
package com.norsavo.phoenixcrates.api.sdk.internal;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface Actor {

    Object raw();

    boolean isPlayer();

    @NotNull
    UUID getUniqueId();

    boolean hasPermission(String permission);

    void sendMessage(String... messages);
}
