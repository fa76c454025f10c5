/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package com.norsavo.phoenixcrates.api.sdk;

public interface Platform {

}
