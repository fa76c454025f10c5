package com.norsavo.phoenixcrates.sdk.api.exceptions;

/**
 * Checked, because its parent ActionExecutionException extends Exception.
 */
public class ActionExecutionArgumentException extends ActionExecutionException {
    /**
     * Thrown when an argument is missing for an action.
     */
    public ActionExecutionArgumentException() {
        super("Argument missing");
    }
}
