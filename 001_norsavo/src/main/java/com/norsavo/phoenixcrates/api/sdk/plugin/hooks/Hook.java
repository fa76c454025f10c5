package com.norsavo.phoenixcrates.api.sdk.plugin.hooks;

import com.norsavo.phoenixcrates.api.sdk.internal.LifecycleObject;

/**
 * Base interface for plugin hooks.
 * <p>
 * Hooks are used to integrate with other plugins or platforms, enhancing the functionality
 * of plugins. Implementations provide lifecycle methods for enabling and disabling
 * the hook, as well as access to the hook registry and provider.
 *
 * @see HookProvider
 * @see HookRegistry
 */
public interface Hook extends LifecycleObject {
  /**
   * Gets the hook registry that manages this hook.
   *
   * @return the hook registry instance
   */
  HookRegistry getHookRegistry();

  /**
   * Gets the hook provider that created this hook.
   *
   * @return the hook provider instance
   */
  HookProvider getProvider();

  /**
   * Checks if the hook is currently enabled.
   *
   * @return true if the hook is enabled, false otherwise
   */
  boolean isEnabled();
}
