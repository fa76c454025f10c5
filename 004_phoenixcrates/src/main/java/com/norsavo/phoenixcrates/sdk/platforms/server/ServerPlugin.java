/*
 * Adapts a Bukkit JavaPlugin to the SDK Plugin interface and drives the server components through
 * a fixed lifecycle. It wraps the host plugin and builds one each of the logger, configuration
 * provider, scheduler, the three registries, the command manager, translations, event bus and
 * description. The host calls init, then load, and later unload or reload. Each of these final
 * methods runs the subclass hook (onInit, onLoad, onUnload, onReload) at a set point around the
 * registries and the command manager. Name, data folder, resources and enabled state are read
 * straight from the wrapped JavaPlugin.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server;

import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.Core;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerPluginDescription;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;
import com.norsavo.phoenixcrates.sdk.platforms.server.configuration.ServerConfigurationProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.eventbus.ServerEventBus;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerAddonRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerExtensionRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerHookRegistry;
import com.norsavo.phoenixcrates.sdk.utilities.Cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public abstract class ServerPlugin implements Plugin {

    @Deprecated
    protected final JavaPlugin original;
    protected final ServerLogger logger;
    protected final ServerConfigurationProvider configurationProvider;
    protected final ServerScheduler scheduler;
    protected final ServerAddonRegistry addonRegistry;
    protected final ServerExtensionRegistry extensionRegistry;
    protected final ServerHookRegistry hookRegistry;
    protected final ServerCommandManager commandManager;
    /**
     * Unlike the other components this field is not final, so a subclass can assign a different
     * provider after construction.
     */
    protected PluginTranslationsProvider translationsProvider;
    protected final ServerEventBus eventBus;
    protected final ServerPluginDescription description;

    /**
     * Each component receives this plugin while the constructor is still running, so only the
     * fields assigned above it are set at that moment. A component that asks for a later one
     * during its own construction, such as getEventBus from the logger, would get null. An
     * exception from any component aborts construction.
     */
    public ServerPlugin(JavaPlugin plugin) throws Exception {
        this.original = plugin;
        this.logger = new ServerLogger(this);
        this.configurationProvider = new ServerConfigurationProvider(this);
        this.scheduler = new ServerScheduler(this);
        this.addonRegistry = new ServerAddonRegistry(this);
        this.hookRegistry = new ServerHookRegistry(this);
        this.extensionRegistry = new ServerExtensionRegistry(this);
        this.commandManager = new ServerCommandManager(this);
        this.translationsProvider = new PluginTranslationsProvider(this, Locale.ENGLISH);
        this.eventBus = new ServerEventBus(this);
        this.description = new ServerPluginDescription(this);
    }

    /**
     * Reads the boolean "folia-supported" key from the bundled plugin.yml, with the lookup handed
     * to Cache.fetch under that same key. A missing plugin.yml, a missing key, or an IOException
     * raised while closing the stream each yield false.
     */
    public boolean isFoliaSupported() {
        return Cache.fetch("folia-supported", () -> {
            try (InputStream in = getResource("plugin.yml")) {
                if (in == null)
                    return false;

                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in));
                return yaml.getBoolean("folia-supported", false);
            } catch (IOException ex) {
                getLogger().error("Error while fetching folia-supported property from plugin.yml ", ex);
                return false;
            }
        });
    }

    @Override
    public String getName() {
        return original.getName();
    }

    @Override
    public File getDataFolder() {
        return original.getDataFolder();
    }

    @Override
    public InputStream getResource(String resourceName) {
        return original.getResource(resourceName);
    }

    @Override
    public final void init() throws Exception {
        // Translations start on English and Core is initialized before onInit, so subclass code in
        // onInit can already use both.
        this.translationsProvider.initialize(Locale.ENGLISH);
        Core.initialize(this);
        onInit();
        // If the host plugin is disabled by the time onInit returns, addons, commands and hooks
        // are left untouched. Hooks are registered here, before load, because
        // ServerHookRegistry.loadHooks only loads hooks that registerHooks has already created.
        if (!original.isEnabled()) return;
        if (addonRegistry != null)
            addonRegistry.initializeAddons();
        if (commandManager != null)
            commandManager.init();
        if (hookRegistry != null)
            hookRegistry.registerHooks();
    }

    @Override
    public final void load() throws Exception {
        // onLoad runs before the registries, and the same enabled check as in init skips
        // everything after it. Hooks load before extensions and commands, and loadHooks also runs
        // the tasks queued through ServerHookRegistry.onLoad.
        onLoad();
        if (!original.isEnabled()) return;
        if (addonRegistry != null)
            addonRegistry.loadAddons();
        if (hookRegistry != null)
            hookRegistry.loadHooks();
        if (extensionRegistry != null)
            extensionRegistry.loadExtensions();
        if (commandManager != null)
            commandManager.load();
    }

    @Override
    public final void unload() throws Exception {
        // Teardown runs commands first and onUnload last, roughly reversing load, so subclass
        // cleanup runs after every addon, hook and extension has been shut down.
        if (commandManager != null)
            commandManager.unload();
        if (addonRegistry != null)
            addonRegistry.disableAddons();
        if (hookRegistry != null)
            hookRegistry.unloadHooks();
        if (extensionRegistry != null)
            extensionRegistry.unloadExtensions();
        onUnload();
    }

    @Override
    public void reload() throws Exception {
        // Everything is shut down and then loaded again in load's order, without onLoad, onUnload
        // or the enabled check. Commands get reload rather than unload and load, and onReload runs
        // last, after all components are back.
        if (addonRegistry != null)
            addonRegistry.disableAddons();
        if (hookRegistry != null)
            hookRegistry.unloadHooks();
        if (extensionRegistry != null)
            extensionRegistry.unloadExtensions();
        if (addonRegistry != null)
            addonRegistry.loadAddons();
        if (hookRegistry != null)
            hookRegistry.loadHooks();
        if (extensionRegistry != null)
            extensionRegistry.loadExtensions();
        if (commandManager != null)
            commandManager.reload();
        onReload();
    }

    public abstract void onInit() throws Exception ;
    public abstract void onLoad() throws Exception ;
    public abstract void onUnload() throws Exception ;
    public abstract void onReload() throws Exception ;

    @Deprecated
    @Override
    public boolean isEnabled() {
        return original.isEnabled();
    }

    @Deprecated
    public abstract boolean isDebugEnabled();

    @Override
    @NotNull
    public ServerCommandManager getCommandManager() {
        return this.commandManager;
    }

    @Deprecated
    public JavaPlugin getOriginal() {
        return original;
    }

    @Override
    public ServerLogger getLogger() {
        return logger;
    }

    @Override
    public ServerConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    @Override
    public ServerScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServerAddonRegistry getAddonRegistry() {
        return addonRegistry;
    }

    @Override
    public ServerExtensionRegistry getExtensionRegistry() {
        return extensionRegistry;
    }

    @Override
    public ServerHookRegistry getHookRegistry() {
        return hookRegistry;
    }

    @Override
    public PluginTranslationsProvider getTranslationsProvider() {
        return translationsProvider;
    }

    @Override
    public ServerEventBus getEventBus() {
        return eventBus;
    }

    @Override
    public ServerPluginDescription getDescription() {
        return description;
    }
}
