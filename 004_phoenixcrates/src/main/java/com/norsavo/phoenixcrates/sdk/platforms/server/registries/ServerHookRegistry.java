/*
 * Keeps the hook providers of a ServerPlugin and the hooks they create, and moves those hooks
 * through their lifecycle. registerHooks turns each usable provider into an initialized hook.
 * loadHooks then loads those hooks and runs the tasks queued through onLoad, and unloadHooks
 * disables them. The lookup methods return only hooks whose enabled flag is set. ServerPlugin
 * calls registerHooks from init and the load and unload methods from its own lifecycle.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.registries;

import com.norsavo.phoenixcrates.api.sdk.plugin.hooks.HookRegistry;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class ServerHookRegistry implements HookRegistry {

    private final ServerPlugin plugin;
    /**
     * Both sets are HashSets, so providers and hooks are visited in no fixed order, and a provider
     * equal to one already present is not added twice.
     */
    private final Set<AbstractHookProvider> providers = new HashSet<>();
    private final Set<ServerHook> registeredHooks = new HashSet<>();
    private final List<Runnable> onLoadTasks = new ArrayList<>();

    public ServerHookRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerProviders(AbstractHookProvider... providers) {
        Arrays.stream(providers).forEach(this::registerProvider);
    }

    /**
     * The back-reference is set before the add, so it is set even when the set already holds an
     * equal provider.
     */
    public void registerProvider(AbstractHookProvider provider) {
        provider.setRegistry(this);
        providers.add(provider);
    }

    public void registerHooks() {
        // A provider is skipped if it is not available, not enabled or not compatible, checked in
        // that order, with a console note each time except for a silent provider that is missing.
        // Only a provider that passes all three checks gets a hook.
        for (AbstractHookProvider provider : providers) {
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

            // A failure in createHook is logged and only that provider is skipped; the remaining
            // providers are still processed.
            try {
                ServerHook hook = provider.createHook();
                initHook(hook);
                registeredHooks.add(hook);
            } catch (Exception ex) {
                plugin.getLogger().error("Error initializing hook " + provider.getName(), ex);
            }
        }
    }

    /**
     * @apiNote must be called before the load() method of the plugin
     */
    private void initHook(ServerHook hook){
        try {
            // Errors are logged here and not rethrown, so registerHooks adds the hook to
            // registeredHooks even when initialize threw.
            hook.unsafe().initialize(this);
        } catch (Exception ex) {
            plugin.getLogger().error("Error while initializing hook", ex);
        }
    }

    /**
     * @apiNote must be called after the load() method of the plugin
     */
    public void loadHooks() {
        for (ServerHook hook : registeredHooks) {
            loadHook(hook);
        }
        // The queue is copied and cleared under the lock and the tasks run outside it. A task that
        // queues another through onLoad therefore doesn't touch the list being iterated, and the
        // new task waits for the next loadHooks call. A failing task is logged and the rest still
        // run.
        List<Runnable> tasksToRun;
        synchronized (onLoadTasks) {
            if (onLoadTasks.isEmpty()) return;

            tasksToRun = new ArrayList<>(onLoadTasks);
            onLoadTasks.clear();
        }

        for (Runnable task : tasksToRun) {
            try {
                task.run();
            } catch (Exception ex) {
                plugin.getLogger().error("Error while executing onLoad task", ex);
            }
        }
    }

    public void unloadHooks() {
        for (ServerHook hook : registeredHooks) {
            unloadHook(hook);
        }
    }

    public void loadHook(ServerHook hook) {
        // The enabled flag makes this a no-op for a hook that is already loaded. The flag is set
        // only after load returns, so a hook whose load threw stays disabled.
        if (hook.isEnabled()) return;
        try {
            hook.load();
            hook.unsafe().setEnabled(true);
        } catch (Exception ex) {
            plugin.getLogger().error("Error while loading hook", ex);
            unloadHook(hook);
        }
    }

    public void unloadHook(ServerHook hook) {
        if (!hook.isEnabled()) return;
        try {
            hook.unload();
        } catch (Exception ex) {
            plugin.getLogger().error("Error while unloading hook", ex);
        } finally {
            hook.unsafe().setEnabled(false);
        }
    }

    /**
     * Matches on the class of the hook's provider, subclasses included, not on the hook's own
     * class.
     */
    public boolean isHookEnabled(Class<? extends AbstractHookProvider> clazz) {
        for (ServerHook hook : registeredHooks) {
            if (clazz.isInstance(hook.getProvider()) && hook.isEnabled())
                return true;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public <H extends ServerHook> H getHook(Class<H> clazz) {
        // Returns the first enabled match in set order. With no enabled match it throws
        // IllegalStateException, unlike getNamespacedHook, which returns null.
        for (ServerHook hook : registeredHooks) {
            if (clazz.isInstance(hook) && hook.isEnabled())
                return (H) hook;
        }

        throw new IllegalStateException("No hook registered for " + clazz.getName());
    }

    /**
     * The enabled hook whose namespace matches (any case), or null.
     */
    public NamespacedItemHook getNamespacedHook(String namespace) {
        for (ServerHook hook : registeredHooks) {
            if (hook instanceof NamespacedItemHook && hook.isEnabled() && ((NamespacedItemHook) hook).getNamespace().equalsIgnoreCase(namespace))
                return (NamespacedItemHook) hook;
        }
        return null;
    }

    /**
     * The item named "namespace:id" by an enabled item hook, or null.
     */
    public ItemStack resolveNamespacedMaterial(String namespacedId) {
        // Example: "myns:ruby" has its separator at 4, giving namespace "myns" and id "ruby".
        // "a:b:c" splits at the first colon into "a" and "b:c". A null input, no colon, or a
        // leading colon as in ":ruby" leaves separator at most 0 and returns null.
        int separator = namespacedId == null ? -1 : namespacedId.indexOf(':');
        if (separator <= 0) return null;
        NamespacedItemHook hook = getNamespacedHook(namespacedId.substring(0, separator));
        return hook == null ? null : hook.getItemFromId(namespacedId.substring(separator + 1));
    }

    /**
     * Queues a task to run once the hooks have been loaded.
     */
    public void onLoad(Runnable runnable) {
        if (runnable == null) return;

        synchronized (onLoadTasks) {
            onLoadTasks.add(runnable);
        }
    }

    @Override
    public ServerPlugin getPlugin() {
        return plugin;
    }

    @Override
    public Set<AbstractHookProvider> getProviders() {
        return providers;
    }

    /**
     * Both this and getOnLoadTasks return the live collections, so changes made by a caller act on
     * the registry itself.
     */
    public Set<ServerHook> getRegisteredHooks() {
        return registeredHooks;
    }

    public List<Runnable> getOnLoadTasks() {
        return onLoadTasks;
    }
}
