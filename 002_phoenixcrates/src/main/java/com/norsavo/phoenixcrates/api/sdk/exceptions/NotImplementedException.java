/*
 * An unchecked exception for unsupported operations, thrown by default methods in BaseReward and
 * RewardsGenerator.
 */
package com.norsavo.phoenixcrates.api.sdk.exceptions;

public class NotImplementedException extends RuntimeException {
    public NotImplementedException() {
        super();
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
