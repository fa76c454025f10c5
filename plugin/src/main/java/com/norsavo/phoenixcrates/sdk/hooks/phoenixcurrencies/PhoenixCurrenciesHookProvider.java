/*
 * Declares PhoenixCurrencies as the plugin this provider depends on and builds a
 * PhoenixCurrenciesHook for it. isCompatible always returns true, and no setSilent call is made,
 * unlike the item providers.
 */
package com.norsavo.phoenixcrates.sdk.hooks.phoenixcurrencies;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the PhoenixCurrencies plugin, whose currencies crates can cost.
 */
public class PhoenixCurrenciesHookProvider extends PluginHookProvider {

    public PhoenixCurrenciesHookProvider() {
        super("PhoenixCurrencies");
        setDescription("If you want to use PhoenixCurrencies currencies in this plugin install it.");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        // Each call makes a new hook and links it back to this provider.
        PhoenixCurrenciesHook hook = new PhoenixCurrenciesHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
