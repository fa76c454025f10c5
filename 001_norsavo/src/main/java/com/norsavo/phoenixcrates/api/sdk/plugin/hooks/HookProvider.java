package com.norsavo.phoenixcrates.api.sdk.plugin.hooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider interface for creating hook instances.
 * <p>
 * This interface defines methods for checking compatibility, availability, and creating
 * hooks for plugin integrations. It also provides methods for managing provider metadata
 * and registry association.
 *
 * @see Hook
 * @see HookRegistry
 */
public interface HookProvider {

  /**
   * Creates a new hook instance.
   *
   * <p>This method should only be called if isAvailable and isEnabled returned true.
   *
   * @return the created hook
   */
  Hook createHook();

  /**
   * Gets the name of the plugin or platform this hook integrates with.
   *
   * @return the hook name
   */
  String getName();

  /**
   * Gets the description of this hook.
   *
   * @return the hook description
   */
  @NotNull
  String getDescription();

  /**
   * Sets the description of this hook.
   *
   * @param description the hook description
   */
  void setDescription(@NotNull String description);

  /**
   * Gets the URL for more information about this hook.
   *
   * @return the hook URL
   */
  @NotNull
  String getUrl();

  /**
   * Sets the URL for more information about this hook.
   *
   * @param url the hook URL
   */
  void setUrl(@NotNull String url);

  /**
   * Checks if the hook is currently enabled.
   *
   * @return true if the hook is enabled, false otherwise
   */
  boolean isEnabled();

  /**
   * Checks if the hook is available.
   *
   * @return true if the hook is available, false otherwise
   */
  boolean isAvailable();

  /**
   * Checks if the hook is compatible with the current environment.
   *
   * @return true if the hook is compatible, false otherwise
   */
  boolean isCompatible();

  /**
   * Gets the hook registry for this provider.
   *
   * @return the hook registry, or null if not registered
   */
  @Nullable HookRegistry getRegistry();

  /**
   * Sets the hook registry for this provider.
   *
   * @param registry the hook registry to set
   */
  void setRegistry(@NotNull HookRegistry registry);
}
