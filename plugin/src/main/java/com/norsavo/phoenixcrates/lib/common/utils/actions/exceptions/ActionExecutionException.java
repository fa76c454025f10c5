/*
 * Checked failure of an action; executeActions in the facade ends the run by rethrowing it wrapped
 * in a RuntimeException.
 */
package com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions;

/**
 * An action could not run.
 */
public class ActionExecutionException extends Exception {

    public ActionExecutionException() {
    }

    public ActionExecutionException(String message) {
        super(message);
    }
}
