/*
 * Exposes the database settings and an internal pool size as plain getters.
 */
package com.norsavo.phoenixcrates.api.sdk.config;

public interface PluginConfiguration {
    DatabaseConfiguration getDatabase();

    int getInternalPoolSize();
}
