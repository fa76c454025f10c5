package com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions;

/**
 * An argument the action needs is missing.
 */
public class ActionExecutionArgumentException extends ActionExecutionException {

    public ActionExecutionArgumentException() {
        super("Argument missing");
    }
}
