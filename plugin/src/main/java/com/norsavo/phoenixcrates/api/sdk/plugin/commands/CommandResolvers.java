package com.norsavo.phoenixcrates.api.sdk.plugin.commands;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ObjectResolver;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;

import java.util.Map;

/**
 * The resolvers of a command manager, one per parameter type.
 */
public interface CommandResolvers {

    Map<Class<?>, ObjectResolver<? extends InvocationContext, ?>> getResolverMap();

    /**
     * The resolver registered for the type (primitives count as their wrappers), or null.
     */
    <T> ObjectResolver<? extends InvocationContext, T> getClassResolver(Class<T> type);

    CommandManager getManager();
}
