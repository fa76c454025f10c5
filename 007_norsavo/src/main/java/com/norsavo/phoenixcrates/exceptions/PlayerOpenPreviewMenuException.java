/*
 * Checked exception that carries only a message, with no extra state.
 */
package com.norsavo.phoenixcrates.exceptions;

public class PlayerOpenPreviewMenuException extends Exception {

    public PlayerOpenPreviewMenuException(String message) {
        super(message);
    }

}
