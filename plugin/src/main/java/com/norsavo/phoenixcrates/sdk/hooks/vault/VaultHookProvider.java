/*
 * Declares Vault as the plugin this provider depends on, sets a description and a resource page
 * URL for it, and builds VaultHook instances. isCompatible always returns true.
 */
package com.norsavo.phoenixcrates.sdk.hooks.vault;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the Vault plugin. The hook needs an economy registered with Vault.
 */
public class VaultHookProvider extends PluginHookProvider {

    public VaultHookProvider() {
        super("Vault");
        setDescription("If you want to use Vault economy in this plugin install it.");
        setUrl("https://www.spigotmc.org/resources/vault.34315/");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        // Each call makes a new hook linked back to this provider. Nothing is loaded here.
        VaultHook hook = new VaultHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
