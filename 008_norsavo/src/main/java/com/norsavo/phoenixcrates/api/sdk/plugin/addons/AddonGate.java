package com.norsavo.phoenixcrates.api.sdk.plugin.addons;

/**
 * A filter installed on an {@link AddonRegistry} through {@link AddonRegistry#setGate}.
 * It receives an addon's name and its main class.
 */
@FunctionalInterface
public interface AddonGate {

    /**
     * Inspects {@code name}/{@code main}.
     *
     * @param name the addon's name
     * @param main the addon's main class
     */
    void check(String name, Class<?> main);
}
