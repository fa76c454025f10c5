/*
 * Checked exception that carries only a message, with no cause and no extra state.
 */
package com.norsavo.phoenixcrates.api.crate.exceptions;

public class CratePreviewException extends Exception {

    public CratePreviewException(String message) {
        super(message);
    }

}
