/*
 * Checked exception that carries a message and a mutable knockback flag, which callers can read
 * back after catching it.
 */
package com.norsavo.phoenixcrates.exceptions;

public class CrateOpeningException extends Exception {

    /**
     * Starts true, so only the two-argument constructor or the setter can clear it.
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
