/*
 * Keeps the plugin's extensions keyed by their concrete class and drives their lifecycle. An
 * extension is registered, then loaded (init, load, mark enabled), then unloaded (unload, mark
 * disabled), then unregistered. The enabled flag each extension reports decides whether a load or
 * unload call does any work, so repeating either call has no further effect. Exceptions from an
 * extension's own methods are logged through the plugin logger and are not rethrown.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.registries;

import com.norsavo.phoenixcrates.api.sdk.plugin.extensions.Extension;
import com.norsavo.phoenixcrates.api.sdk.plugin.extensions.ExtensionRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;

public class ServerExtensionRegistry implements ExtensionRegistry {

    private final ServerPlugin plugin;
    /**
     * Because this is a concurrent map, the bulk loops below may remove entries while iterating
     * values() without a ConcurrentModificationException.
     */
    private final Map<Class<? extends Extension>, Extension> registeredExtensions = new ConcurrentHashMap<>();
    private final Map<String, Extension> extensionsLookupMap = new HashMap<>();

    public ServerExtensionRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerExtensions(Extension... extensions) {
        for (Extension extension : extensions) {
            registerExtension(extension);
        }
    }

    @Override
    public boolean registerExtension(Extension extension) {
        // Entries are keyed by getClass(). A second instance of the same class collides and throws
        // IllegalArgumentException, while an instance of a subclass gets its own entry.
        Validate.isTrue(this.getExtension(extension.getClass()) == null, "Extension already registered");
        this.registeredExtensions.put(extension.getClass(), extension);
        return true;
    }

    public void loadExtensions() {
        for (Extension extension : this.registeredExtensions.values()) {
            this.loadExtension(extension);
        }
    }

    public void unloadExtensions() {
        for (Extension extension : this.registeredExtensions.values()) {
            this.unloadExtension(extension);
        }
    }

    public void unregisterExtensions() throws IOException {
        for (Extension extension : this.registeredExtensions.values()) {
            this.unregisterExtension(extension);
        }
    }

    @Override
    public void loadExtension(Extension extension) {
        // Passes for any instance whose exact class has an entry, not only the stored instance.
        Validate.isTrue(this.getExtension(extension.getClass()) != null, "Extension not registered on this registry");
        if (extension.isEnabled()) return;

        Bukkit.getConsoleSender().sendMessage("Enabling extension " + extension.getName());

        try {
            extension.init();
            extension.load();
            // Enabled is set only after both init and load return, so an exception in either
            // leaves the flag false.
            extension.unsafe().setEnabled(true);
        } catch (Exception e) {
            this.plugin.getLogger().error("Error loading extension", e);
            this.unloadExtension(extension);
        }
    }

    @Override
    public void unloadExtension(Extension extension) {
        Validate.isTrue(this.getExtension(extension.getClass()) != null, "Extension not registered on this registry");
        if (!extension.isEnabled()) return;

        Bukkit.getConsoleSender().sendMessage("Disabling extension " + extension.getName());

        try {
            extension.unload();
        } catch (Exception e) {
            this.plugin.getLogger().error("Error unloading extension", e);
        } finally {
            // Runs in finally, so even an extension whose unload threw ends up disabled and can be
            // loaded again.
            extension.unsafe().setEnabled(false);
        }
    }

    @Override
    public void unregisterExtension(Extension extension) {
        // An enabled extension is unloaded before its entry is removed, so unregistering never
        // skips the unload step.
        if (extension.isEnabled()) this.unloadExtension(extension);
        this.registeredExtensions.remove(extension.getClass());
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> extensionClazz) {
        Extension extension = this.registeredExtensions.get(extensionClazz);
        // Returns null when the class has no entry. The unchecked cast matches because each entry
        // is stored under its own getClass().
        return extension == null ? null : (T) extension;
    }

    @Override
    public Extension getExtension(String name) {
        return this.extensionsLookupMap.get(name);
    }

    @Override
    public boolean isExtensionEnabled(String name) {
        return this.getExtension(name) != null;
    }

    @Override
    public ServerPlugin getPlugin() {
        return this.plugin;
    }

    /**
     * Returns the live map, not a copy, so changes made through it bypass the registration check.
     */
    public Map<Class<? extends Extension>, Extension> getRegisteredExtensions() {
        return this.registeredExtensions;
    }

    public Map<String, Extension> getExtensionsLookupMap() {
        return this.extensionsLookupMap;
    }
}
