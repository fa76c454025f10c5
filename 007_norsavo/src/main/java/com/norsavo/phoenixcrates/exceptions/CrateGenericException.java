/*
 * Checked exception that carries only a message.
 */
package com.norsavo.phoenixcrates.exceptions;

public class CrateGenericException extends Exception {

    public CrateGenericException(String message) {
        super(message);
    }

}
