/*
 * Checked exception with only a message; it adds no fields or behaviour beyond Exception.
 */
package com.norsavo.phoenixcrates.api.exceptions;

public class PlayerOpenPreviewMenuException extends Exception {
    public PlayerOpenPreviewMenuException(String message) {
        super(message);
    }
}
