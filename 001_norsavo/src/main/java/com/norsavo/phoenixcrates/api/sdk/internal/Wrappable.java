/*
 * Lets a wrapper type hand back the underlying object it wraps.
 */
package com.norsavo.phoenixcrates.api.sdk.internal;

public interface Wrappable {

    Object unwrap();
}
