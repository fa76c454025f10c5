package com.norsavo.phoenixcrates.sdk.hooks.placeholderapi;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.apache.commons.lang.Validate;

/**
 * Keeps the plugin's expansion registered with PlaceholderAPI while the hook is loaded.
 */
public class PlaceholderHook extends ServerHook {

    private final PlaceholderExpansion expansion;

    protected PlaceholderHook(PlaceholderExpansion expansion) {
        this.expansion = expansion;
    }

    @Override
    public void init() {
    }

    /**
     * Fails when PlaceholderAPI refuses the expansion (e.g. another one holds the identifier), so
     * the hook stays disabled.
     */
    @Override
    public void load() {
        if (!this.expansion.isRegistered()) {
            Validate.isTrue(this.expansion.register(), "PlaceholderAPI refused the expansion " + this.expansion.getIdentifier());
        }
    }

    @Override
    public void unload() {
        if (this.expansion.isRegistered()) {
            this.expansion.unregister();
        }
    }

    @Override
    public void reload() {
        unload();
        load();
    }
}
