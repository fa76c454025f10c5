package com.norsavo.phoenixcrates.api.sdk.plugin.commands;

import com.norsavo.phoenixcrates.api.sdk.internal.LifecycleObject;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationsProvider;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.util.List;

/**
 * Registers a plugin's commands on its platform and holds the resolvers that turn arguments into
 * objects.
 */
public interface CommandManager extends LifecycleObject {

    Plugin getPlugin();

    CommandResolvers getResolvers();

    List<? extends Command> getRegisteredCommands();

    /**
     * The plugin's translations, used to send command errors.
     */
    default TranslationsProvider getTranslationsProvider() {
        return getPlugin().getTranslationsProvider();
    }
}
