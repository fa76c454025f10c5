/*
 * Base class for hooks built by providers, holding the hook's registry, its provider and its
 * enabled state. Registries change that state through the Unsafe handle returned by unsafe(). That
 * handle's initialize method stores the registry and then calls the hook's own init.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.hooks;

import com.norsavo.phoenixcrates.api.sdk.plugin.hooks.Hook;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerHookRegistry;

public abstract class ServerHook implements Hook {

    /**
     * One handle per hook; as an inner class it writes this hook's private fields directly.
     */
    private final Unsafe unsafe = new Unsafe();
    private ServerHookRegistry hookRegistry;
    private AbstractHookProvider provider;
    private boolean enabled;

    public Unsafe unsafe() { return unsafe; }
/*
---------
Getters & Setters
---------
*/
    public void setHookRegistry(ServerHookRegistry hookRegistry) {
        this.hookRegistry = hookRegistry;
    }

    public void setProvider(AbstractHookProvider provider) {
        this.provider = provider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ServerHookRegistry getHookRegistry() {
        return this.hookRegistry;
    }

    @Override
    public AbstractHookProvider getProvider() {
        return this.provider;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
/*
---------
Inner classes
---------
*/
    public class Unsafe {

        /**
         * The registry is stored before init runs, so init can already use getHookRegistry.
         */
        public void initialize(ServerHookRegistry hookRegistry) throws Exception {
            ServerHook.this.hookRegistry = hookRegistry;
            ServerHook.this.init();
        }

        public void setEnabled(boolean state) {
            ServerHook.this.enabled = state;
        }

        public void setProvider(AbstractHookProvider provider) {
            ServerHook.this.provider = provider;
        }
    }
}
