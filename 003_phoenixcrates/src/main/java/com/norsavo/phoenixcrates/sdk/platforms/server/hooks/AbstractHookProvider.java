/*
 * Base class for hook providers. It holds a provider's name, description, url and silent flag, and
 * links the provider to one ServerHookRegistry. The registry is attached through setRegistry,
 * which refuses a second registry once the field is set, and is read back with getRegistry.
 * Subclasses supply createHook, which the registry calls to build the hook.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.hooks;

import com.norsavo.phoenixcrates.api.sdk.plugin.hooks.HookProvider;
import com.norsavo.phoenixcrates.api.sdk.plugin.hooks.HookRegistry;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerHookRegistry;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractHookProvider implements HookProvider {

    protected final String name;
    /**
     * Empty defaults matter because ServerHookRegistry prints the url line only when getUrl() is
     * non-empty.
     */
    protected String description = "";
    protected String url = "";
    /**
     * When true, the registry prints nothing for a provider that is not available; its other
     * status messages still print.
     */
    private boolean silent;
    protected ServerHookRegistry registry;

    public AbstractHookProvider(String name) {
        this.name = name;
    }

    @Override
    public ServerHookRegistry getRegistry() {
        // Throws NullPointerException with this message until setRegistry has stored a registry.
        return Objects.requireNonNull(this.registry, "Hook not registered");
    }

    @Override
    public void setRegistry(@NotNull HookRegistry registry) {
        Validate.isTrue(registry instanceof ServerHookRegistry, "Incompatible HookRegistry instance");
        Validate.isTrue(this.registry == null, "Hook already registered");
        this.registry = (ServerHookRegistry) registry;
    }

    @Override
    public abstract ServerHook createHook();

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public boolean isSilent() {
        return this.silent;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
