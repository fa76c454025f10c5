package com.norsavo.phoenixcrates.addons.claim;

import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;

/**
 * Test add-on under the main class name of the paid claim add-on, packed into a jar by OpsIT to see
 * the licence gate refuse it.
 */
public class CrateClaimAddon extends Addon {

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
