/*
 * Checked exception for a failed crate opening, carrying a message and a knockback flag.
 */
package com.norsavo.phoenixcrates.internal.others.exceptions;

public class CrateOpeningException extends Exception {

    /**
     * Defaults to true; only the two-argument constructor or the setter can turn it off.
     */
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
