package com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions;

/**
 * A problem that stops reading or writing (a type that can't be handled).
 */
public class ErrorException extends Exception {

    public ErrorException(String message) {
        super(message);
    }
}
