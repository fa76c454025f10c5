package com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions;

/**
 * Too few values for an object; it carries the object built so far, whose remaining fields keep
 * their predefined values.
 */
public class WarningMissingArgumentException extends WarningException {

    private final Object buildedObject;

    public WarningMissingArgumentException(String message, Object buildedObject) {
        super(message);
        this.buildedObject = buildedObject;
    }

    public Object getBuildedObject() {
        return buildedObject;
    }
}
