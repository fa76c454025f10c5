/*
 * Describes the EcoItems hook. It reports enabled and available only when eco's Items class can be
 * loaded, and it builds EcoProvider hooks bound to this provider without user-facing messages.
 */
package com.norsavo.phoenixcrates.sdk.hooks.eco;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

public class EcoHookProvider extends AbstractHookProvider {

    public EcoHookProvider() {
        super("EcoItems");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        EcoProvider hook = new EcoProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }

    @Override
    public boolean isEnabled() {
        try {
            // Loading the class by name touches no eco types directly, so a server without eco
            // gets false instead of a linkage error.
            Class.forName("com.willfp.eco.core.items.Items");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return isEnabled();
    }
}
