/*
 * Checked exception that carries only a message and no other state.
 */
package com.norsavo.phoenixcrates.internal.others.exceptions;

public class PlayerOpenPreviewMenuException extends Exception {

    public PlayerOpenPreviewMenuException(String message) {
        super(message);
    }

}
