/*
 * Declares the ExcellentEconomy plugin hook, which is always compatible and carries an install
 * description and download page for users. It builds ExcellentEconomyHook instances that are bound
 * back to this provider.
 */
package com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

public class ExcellentEconomyHookProvider extends PluginHookProvider {

    public ExcellentEconomyHookProvider() {
        super("ExcellentEconomy");
        // Unlike the item hook providers, this one never calls setSilent, and the description and
        // page give the install hint.
        setDescription("If you want to use ExcellentEconomy currencies in this plugin install it.");
        setUrl("https://www.spigotmc.org/resources/excellenteconomy.118702/");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        ExcellentEconomyHook hook = new ExcellentEconomyHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
