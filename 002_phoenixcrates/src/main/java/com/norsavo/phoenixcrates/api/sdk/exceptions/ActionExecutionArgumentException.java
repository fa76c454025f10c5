/*
 * An action failure whose message is always "Argument missing".
 */
package com.norsavo.phoenixcrates.api.sdk.exceptions;

public class ActionExecutionArgumentException extends ActionExecutionException {
    public ActionExecutionArgumentException() {
        super("Argument missing");
    }
}
