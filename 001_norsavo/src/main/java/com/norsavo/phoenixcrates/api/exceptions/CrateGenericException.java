/*
 * Checked exception that carries only a message, for general crate failures.
 */
package com.norsavo.phoenixcrates.api.exceptions;

public class CrateGenericException extends Exception {
    public CrateGenericException(String message) {
        super(message);
    }
}
