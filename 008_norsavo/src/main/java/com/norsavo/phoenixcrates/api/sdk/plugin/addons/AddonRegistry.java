package com.norsavo.phoenixcrates.api.sdk.plugin.addons;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.File;
import java.io.IOException;

/**
 * Addons can be looked up by class or by name. Because getAddon(Class) and getAddon(String) are
 * overloads, a bare null argument needs a cast to pick one. AddonRefusedException is unchecked, so
 * it never shows in these signatures. Only unregisterAddon declares a checked exception.
 */
public interface AddonRegistry {

    Plugin getPlugin();

    /**
     * Initializes the addon located at the specified file.
     *
     * @param file the file containing the addon to initialize
     * @return true if the addon was successfully initialized, false otherwise
     */
    boolean initAddon(File file);

    /**
     * Loads the specified addon into the registry.
     *
     * @param addon the addon to be loaded
     */
    void loadAddon(Addon addon);

    /**
     * Unloads the specified addon from the registry.
     *
     * @param addon the addon to be unloaded
     */
    void unloadAddon(Addon addon);

    /**
     * Unregisters the specified addon from the registry.
     *
     * @param addon the addon to be unregistered
     * @throws IOException if an I/O error occurs during the unregistration process
     */
    void unregisterAddon(Addon addon) throws IOException;

    /**
     * Retrieves an addon of the specified type.
     *
     * @param addonClass the class of the addon to retrieve
     * @param <T>        the type of the addon
     * @return the addon instance of the specified type
     */
    <T extends Addon> T getAddon(Class<T> addonClass);

    /**
     * Retrieves an addon by its name.
     *
     * @param name the name of the addon to retrieve
     * @return the addon instance with the specified name
     */
    Addon getAddon(String name);

    /**
     * Checks if an addon with the specified name is enabled.
     *
     * @param name the name of the addon to check
     * @return true if the addon is enabled, false otherwise
     */
    boolean isAddonEnabled(String name);

    /**
     * Sets the addon gate.
     *
     * @param gate the gate to install
     */
    void setGate(AddonGate gate);
}
