/*
 * Checked base exception; the argument subclass supplies its missing-argument message.
 */
package com.norsavo.phoenixcrates.sdk.api.exceptions;

public class ActionExecutionException extends Exception {

    public ActionExecutionException() {
    }

    public ActionExecutionException(String message) {
        super(message);
    }

}
