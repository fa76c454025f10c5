package com.norsavo.phoenixcrates.sdk.api.config;

/**
 * Configuration settings of the plugin that are available to other providers.
 */
public interface PluginConfiguration {

    /**
     * Gets the thread pool size for the plugin.
     * @return The thread pool size as an integer.
     */
    int getThreadPoolSize();
}
