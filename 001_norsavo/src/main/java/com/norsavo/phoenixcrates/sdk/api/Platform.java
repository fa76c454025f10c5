/*
 * Empty interface that declares no members for implementers to provide.
 */
package com.norsavo.phoenixcrates.sdk.api;

public interface Platform {
}
