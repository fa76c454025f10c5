package com.norsavo.phoenixcrates.sdk.api.internal;

/**
 * Exposes an underlying object through unwrap(), typed only as Object.
 */
public interface Wrappable {

    Object unwrap();
}
