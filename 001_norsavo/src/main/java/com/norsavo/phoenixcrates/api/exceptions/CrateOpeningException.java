/*
 * Checked exception for a crate opening that failed. It carries a message and a knockback flag,
 * which defaults to true and can be changed through the two-argument constructor or the setter.
 */
package com.norsavo.phoenixcrates.api.exceptions;

public class CrateOpeningException extends Exception {
    private boolean knockbackActive = true;

    public CrateOpeningException(String message) {
        super(message);
    }

    public CrateOpeningException(String message, boolean knockbackActive) {
        super(message);
        this.knockbackActive = knockbackActive;
    }

    public boolean isKnockbackActive() {
        return knockbackActive;
    }

    public void setKnockbackActive(boolean knockbackActive) {
        this.knockbackActive = knockbackActive;
    }
}
