package com.norsavo.phoenixcrates.api.sdk.plugin.extensions;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.IOException;

/**
 * Registry for managing plugin extensions.
 * <p>
 * This interface provides methods for registering, loading, unloading, and unregistering
 * extensions, as well as retrieving extension instances and checking their state.
 *
 * @see Extension
 */
public interface ExtensionRegistry {

  /**
   * Gets the plugin that owns this registry.
   *
   * @return the plugin associated with this extension registry
   */
  Plugin getPlugin();

  /**
   * Manually registers an extension.
   *
   * @param extension extension to register
   */
  boolean registerExtension(Extension extension);

  /**
   * Loads an extension into this plugin.
   *
   * @param extension the extension to load
   */
  void loadExtension(Extension extension);

  /**
   * Unloads an extension.
   *
   * @param extension the extension to unload
   */
  void unloadExtension(Extension extension);

  /**
   * Unregisters an extension.
   * @param extension the extension to unregister
   * @throws IOException if an I/O error occurs
   */
  void unregisterExtension(Extension extension) throws IOException;

  /**
   * Gets an extension instance by its class.
   *
   * @param clazz extension class
   * @return the extension instance, or null if not found
   * @param <T> type of the extension
   */
  <T extends Extension> T getExtension(Class<T> clazz);

  /**
   * Gets an extension instance by its registry key.
   *
   * @param registryKey extension registry key
   * @return the extension instance, or null if not found
   */
  Extension getExtension(String registryKey);

  /**
   * Checks if an extension is enabled by its registry key.
   *
   * @param registryKey extension registry key
   * @return true if the extension is enabled, false otherwise
   */
  boolean isExtensionEnabled(String registryKey);
}
