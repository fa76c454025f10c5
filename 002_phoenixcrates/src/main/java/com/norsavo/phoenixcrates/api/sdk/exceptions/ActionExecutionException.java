/*
 * A checked exception for failed actions, so callers must catch or declare it.
 */
package com.norsavo.phoenixcrates.api.sdk.exceptions;

public class ActionExecutionException extends Exception {
    public ActionExecutionException() {
        super();
    }

    public ActionExecutionException(String message) {
        super(message);
    }
}
