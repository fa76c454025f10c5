package com.norsavo.phoenixcrates.api.sdk.plugin.addons;

/**
 * Signals that an addon was refused.
 */
public class AddonRefusedException extends RuntimeException {
    /**
     * Carries no message, so getMessage() returns null.
     */
    public AddonRefusedException() {
    }

    /**
     * The reason becomes the exception message.
     */
    public AddonRefusedException(String reason) {
        super(reason);
    }
}
