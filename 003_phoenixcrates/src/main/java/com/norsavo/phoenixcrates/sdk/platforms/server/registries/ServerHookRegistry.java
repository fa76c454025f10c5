/*
 * Owns the hook providers and the hooks they create. Providers are registered first. registerHooks
 * then goes through them, prints a console line for each that is missing, disabled or
 * incompatible, and for each remaining provider creates a hook, initializes it against this
 * registry and keeps it. loadHooks and unloadHooks then switch each kept hook on or off through
 * its Unsafe handle. Lookups by type return only hooks that are currently enabled.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.registries;

import com.norsavo.phoenixcrates.api.sdk.plugin.hooks.HookRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;

public class ServerHookRegistry implements HookRegistry {

    private final ServerPlugin plugin;
    /**
     * Both this set and registeredHooks are HashSets, so providers and hooks are visited in no
     * fixed order; one hook's init or load must not depend on another's.
     */
    private final Set<AbstractHookProvider> providers = new HashSet<>();
    private final Set<ServerHook> registeredHooks = new HashSet<>();

    public ServerHookRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerProviders(AbstractHookProvider... providers) {
        Arrays.stream(providers).forEach(this::registerProvider);
    }

    public void registerProvider(AbstractHookProvider provider) {
        // setRegistry runs before the add, so its check on an already-linked provider applies
        // before the provider reaches the set.
        provider.setRegistry(this);
        this.providers.add(provider);
    }

    public void registerHooks() {
        for (AbstractHookProvider provider : this.providers) {
            // The checks run in the order available, enabled, compatible. The first failing check
            // prints its message and skips the provider, and the silent flag mutes only the
            // not-installed message.
            if (!provider.isAvailable()) {
                if (!provider.isSilent()) {
                    Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " is not installed. " + provider.getDescription());
                    if (!provider.getUrl().isEmpty())
                        Bukkit.getConsoleSender().sendMessage("§7-> See more at: " + provider.getUrl());
                }
                continue;
            }
            if (!provider.isEnabled()) {
                Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " founded but didn't loaded correctly. (" + provider.getName() + " is disabled)");
                continue;
            }
            if (!provider.isCompatible()) {
                Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " found but not supported! Make sure to upgrade.");
                continue;
            }

            Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " founded. Preparing hook...");
            try {
                // An exception from createHook is caught below and logged with the provider's
                // name, and no hook is kept.
                ServerHook hook = provider.createHook();
                this.initHook(hook);
                this.registeredHooks.add(hook);
            } catch (Exception e) {
                this.plugin.getLogger().error("Error initializing hook " + provider.getName(), e);
            }
        }
    }

    private void initHook(ServerHook hook) {
        try {
            // Errors during initialization are logged here and not rethrown, so registerHooks
            // still adds such a hook to registeredHooks.
            hook.unsafe().initialize(this);
            hook.init();
        } catch (Exception e) {
            this.plugin.getLogger().error("Error while initializing hook", e);
        }
    }

    public void loadHooks() {
        for (ServerHook hook : this.registeredHooks) {
            this.loadHook(hook);
        }
    }

    public void unloadHooks() {
        for (ServerHook hook : this.registeredHooks) {
            this.unloadHook(hook);
        }
    }

    public void loadHook(ServerHook hook) {
        // Does nothing for a hook that is already enabled; the enabled flag is set only after load
        // returns.
        if (hook.isEnabled()) return;

        try {
            hook.load();
            hook.unsafe().setEnabled(true);
        } catch (Exception e) {
            this.plugin.getLogger().error("Error while loading hook", e);
            this.unloadHook(hook);
        }
    }

    public void unloadHook(ServerHook hook) {
        if (!hook.isEnabled()) return;

        try {
            hook.unload();
        } catch (Exception e) {
            this.plugin.getLogger().error("Error while unloading hook", e);
        } finally {
            // Cleared in finally, so a hook whose unload throws still counts as disabled.
            hook.unsafe().setEnabled(false);
        }
    }

    public boolean isHookEnabled(Class<? extends AbstractHookProvider> clazz) {
        for (ServerHook hook : this.registeredHooks) {
            // Matches on the provider's type, not the hook's; a hook with a null provider never
            // matches, because isInstance(null) is false.
            if (clazz.isInstance(hook.getProvider()) && hook.isEnabled()) return true;
        }
        return false;
    }

    public <H extends ServerHook> H getHook(Class<H> clazz) {
        for (ServerHook hook : this.registeredHooks) {
            if (clazz.isInstance(hook) && hook.isEnabled()) return (H) hook;
        }
        // Also thrown when a matching hook exists but is disabled, since only enabled hooks are
        // returned.
        throw new IllegalStateException("No hook registered for " + clazz.getName());
    }

    @Override
    public ServerPlugin getPlugin() {
        return this.plugin;
    }

    @Override
    public Set<AbstractHookProvider> getProviders() {
        return this.providers;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<ServerHook> getRegisteredHooks() {
        return this.registeredHooks;
    }
}
