/*
 * Checked exception for a failed crate opening that also carries a mutable knockbackActive flag.
 * The flag is true unless the two-argument constructor or the setter changes it.
 */
package com.norsavo.phoenixcrates.api.crate.exceptions;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrateOpeningException extends Exception {

    private boolean knockbackActive = true;

    public CrateOpeningException(String message) {
        super(message);
    }

    public CrateOpeningException(String message, boolean knockbackActive) {
        super(message);
        this.knockbackActive = knockbackActive;
    }
}
