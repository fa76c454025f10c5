/*
 * Base for a Bukkit-backed plugin. It wraps a JavaPlugin and creates the SDK components: logger,
 * configuration, scheduler, registries, commands, translations, event bus and description. The
 * final init, load and unload methods fix the order in which subclass hooks and components start
 * and stop, and reload runs its own sequence. Name, data folder, resources and enabled state are
 * delegated to the wrapped JavaPlugin.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server;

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
    protected final PluginTranslationsProvider translationsProvider;
    protected final ServerEventBus eventBus;
    protected final ServerPluginDescription description;

    public ServerPlugin(JavaPlugin plugin) throws Exception {
        // Assigned first because the components below receive this object while it is still being
        // built and may read the wrapped plugin through it.
        this.original = plugin;

        // The logger is created before the other components, so any of them that logs during
        // construction finds it already set.
        this.logger = new ServerLogger(this);
        this.configurationProvider = new ServerConfigurationProvider(this);
        this.scheduler = new ServerScheduler(this);
        this.addonRegistry = new ServerAddonRegistry(this);
        this.hookRegistry = new ServerHookRegistry(this);
        this.extensionRegistry = new ServerExtensionRegistry(this);
        this.commandManager = new ServerCommandManager(this);
        this.translationsProvider = new PluginTranslationsProvider(this);
        this.eventBus = new ServerEventBus(this);
        this.description = new ServerPluginDescription(this);
    }

    public boolean isFoliaSupported() {
        // The lookup runs inside Cache.fetch under the key "folia-supported", so the cache decides
        // whether plugin.yml is read again. A missing plugin.yml, a missing key or a read error
        // all give false.
        return Cache.fetch("folia-supported", () -> {
            try (InputStream in = this.getResource("plugin.yml")) {
                if (in == null) {
                    return false;
                }
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in));
                return yaml.getBoolean("folia-supported", false);
            } catch (IOException e) {
                this.getLogger().error("Error while fetching folia-supported property from plugin.yml ", e);
                return false;
            }
        });
    }

    @Override
    public String getName() {
        return this.original.getName();
    }

    @Override
    public File getDataFolder() {
        return this.original.getDataFolder();
    }

    @Override
    public InputStream getResource(String resourceName) {
        return this.original.getResource(resourceName);
    }

    @Override
    public final void init() throws Exception {
        // Core is initialized before the subclass's onInit, so onInit can rely on it.
        Core.initialize(this);
        this.onInit();
        // Addons are initialized only when usesAddons allows it. After that, commands are
        // initialized and then hooks are registered.
        if (this.addonRegistry != null && usesAddons()) {
            this.addonRegistry.initializeAddons();
        }
        if (this.commandManager != null) {
            this.commandManager.init();
        }
        if (this.hookRegistry != null) {
            this.hookRegistry.registerHooks();
        }
    }

    @Override
    public final void load() throws Exception {
        // The subclass loads first, then addons, hooks, extensions and finally commands, so
        // commands load after everything they may depend on.
        this.onLoad();
        if (this.addonRegistry != null && usesAddons()) {
            this.addonRegistry.loadAddons();
        }
        if (this.hookRegistry != null) {
            this.hookRegistry.loadHooks();
        }
        if (this.extensionRegistry != null) {
            this.extensionRegistry.loadExtensions();
        }
        if (this.commandManager != null) {
            this.commandManager.load();
        }
    }

    @Override
    public final void unload() throws Exception {
        // Teardown starts with commands and ends with the subclass's onUnload. Addons are disabled
        // here without consulting usesAddons.
        if (this.commandManager != null) {
            this.commandManager.unload();
        }
        if (this.addonRegistry != null) {
            this.addonRegistry.disableAddons();
        }
        if (this.hookRegistry != null) {
            this.hookRegistry.unloadHooks();
        }
        if (this.extensionRegistry != null) {
            this.extensionRegistry.unloadExtensions();
        }
        this.onUnload();
    }

    /**
     * Addons, hooks and extensions are all torn down before any is brought back, in the same
     * order. Hooks come back through loadHooks, as in load. Commands reload in
     * place without an unload, and onUnload and onLoad are not called.
     */
    @Override
    public void reload() throws Exception {
        if (this.addonRegistry != null) {
            this.addonRegistry.disableAddons();
        }
        if (this.hookRegistry != null) {
            this.hookRegistry.unloadHooks();
        }
        if (this.extensionRegistry != null) {
            this.extensionRegistry.unloadExtensions();
        }
        // Unlike init and load, addons are loaded here without consulting usesAddons.
        if (this.addonRegistry != null) {
            this.addonRegistry.loadAddons();
        }
        if (this.hookRegistry != null) {
            this.hookRegistry.loadHooks();
        }
        if (this.extensionRegistry != null) {
            this.extensionRegistry.loadExtensions();
        }
        if (this.commandManager != null) {
            this.commandManager.reload();
        }
        this.onReload();
    }

    /**
     * Whether init and load start the add-ons; a plugin running in a reduced mode may go without.
     */
    protected boolean usesAddons() {
        return true;
    }

    public abstract void onInit() throws Exception;

    public abstract void onLoad() throws Exception;

    public abstract void onUnload() throws Exception;

    public abstract void onReload() throws Exception;

    @Deprecated
    public abstract boolean isDebugEnabled();

    @Override
    @Deprecated
    public boolean isEnabled() {
        return this.original.isEnabled();
    }

    @Override
    public @NotNull ServerCommandManager getCommandManager() {
        return this.commandManager;
    }

    @Deprecated
    public JavaPlugin getOriginal() {
        return this.original;
    }

    @Override
    public ServerLogger getLogger() {
        return this.logger;
    }

    @Override
    public ServerConfigurationProvider getConfigurationProvider() {
        return this.configurationProvider;
    }

    @Override
    public ServerScheduler getScheduler() {
        return this.scheduler;
    }

    @Override
    public ServerAddonRegistry getAddonRegistry() {
        return this.addonRegistry;
    }

    @Override
    public ServerExtensionRegistry getExtensionRegistry() {
        return this.extensionRegistry;
    }

    @Override
    public ServerHookRegistry getHookRegistry() {
        return this.hookRegistry;
    }

    @Override
    public PluginTranslationsProvider getTranslationsProvider() {
        return this.translationsProvider;
    }

    @Override
    public ServerEventBus getEventBus() {
        return this.eventBus;
    }

    @Override
    public ServerPluginDescription getDescription() {
        return this.description;
    }
}
