package com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions;

/**
 * A problem in the yaml that is logged; the predefined value is kept and reading goes on.
 */
public class WarningException extends Exception {

    public WarningException(String message) {
        super(message);
    }
}
