package com.norsavo.phoenixcrates.api.sdk.plugin.extensions;

import com.norsavo.phoenixcrates.api.sdk.internal.LifecycleObject;

/**
 * A built-in part of a plugin that its ExtensionRegistry enables and disables. The enabled flag is
 * set only by the registry, through unsafe().
 */
public abstract class Extension implements LifecycleObject {

    private final Unsafe unsafe = new Unsafe();
    private boolean enabled;

    /**
     * The simple class name, e.g. "LoggerExtension".
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Unsafe unsafe() {
        return unsafe;
    }

    public class Unsafe {

        public void setEnabled(boolean state) {
            Extension.this.enabled = state;
        }
    }
}
