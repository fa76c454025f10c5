package com.norsavo.phoenixcrates.api.sdk.plugin.hooks;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.util.Set;

/**
 * Registry for managing hooks in a plugin.
 * <p>
 * This interface provides methods for retrieving hook providers and accessing
 * the associated plugin instance.
 * <p>
 * Hooks provide integration with other plugins or platforms.
 *
 * @see HookProvider
 */
public interface HookRegistry {

  /**
   * Gets the plugin that owns this registry.
   *
   * @return plugin instance
   */
  Plugin getPlugin();

  /**
   * Gets all registered hook providers.
   *
   * @return set of hook providers
   */
  Set<? extends HookProvider> getProviders();
}
