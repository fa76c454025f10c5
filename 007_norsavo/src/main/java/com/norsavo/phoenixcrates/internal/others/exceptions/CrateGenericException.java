/*
 * Checked exception carrying only a message, declared by crate opening.
 */
package com.norsavo.phoenixcrates.internal.others.exceptions;

public class CrateGenericException extends Exception {

    public CrateGenericException(String message) {
        super(message);
    }

}
