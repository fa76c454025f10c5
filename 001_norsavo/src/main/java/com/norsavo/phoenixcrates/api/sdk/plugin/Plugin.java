/*
 * Gives SDK code one handle on a running plugin: its services (logging, scheduling, events,
 * commands, add-on, extension and hook registries, translations, configuration) and its name,
 * description and files, alongside the lifecycle it inherits from LifecycleObject.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin;

import com.norsavo.phoenixcrates.api.sdk.Platform;
import com.norsavo.phoenixcrates.api.sdk.config.ConfigurationProvider;
import com.norsavo.phoenixcrates.api.sdk.config.PluginConfiguration;
import com.norsavo.phoenixcrates.api.sdk.internal.LifecycleObject;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationsProvider;
import com.norsavo.phoenixcrates.api.sdk.logger.Logger;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.AddonRegistry;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.CommandManager;
import com.norsavo.phoenixcrates.api.sdk.plugin.eventbus.EventBus;
import com.norsavo.phoenixcrates.api.sdk.plugin.extensions.ExtensionRegistry;
import com.norsavo.phoenixcrates.api.sdk.plugin.hooks.HookRegistry;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Scheduler;

import java.io.File;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface Plugin extends LifecycleObject {

    Platform getPlatform();

    Logger getLogger();

    Scheduler getScheduler();

    @NotNull
    EventBus getEventBus();

    @NotNull
    CommandManager getCommandManager();

    @NotNull
    AddonRegistry getAddonRegistry();

    @NotNull
    ExtensionRegistry getExtensionRegistry();

    @NotNull
    HookRegistry getHookRegistry();

    /**
     * CommandManager's default getTranslationsProvider reads this one to send command errors.
     */
    @NotNull
    TranslationsProvider getTranslationsProvider();

    ConfigurationProvider getConfigurationProvider();

    String getName();

    PluginDescription getDescription();

    /**
     * Addon.getDataFolder nests each add-on's folder as "addons/<name>" under this folder.
     */
    File getDataFolder();

    InputStream getResource(String path);

    boolean isEnabled();

    PluginConfiguration getConfiguration();
}
