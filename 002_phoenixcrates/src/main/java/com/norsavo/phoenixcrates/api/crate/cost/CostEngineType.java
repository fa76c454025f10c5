/*
 * Declares an experimental type that reports an integer ordinal and a name.
 */
package com.norsavo.phoenixcrates.api.crate.cost;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface CostEngineType {

    int getOrdinal();

    String getName();

}
