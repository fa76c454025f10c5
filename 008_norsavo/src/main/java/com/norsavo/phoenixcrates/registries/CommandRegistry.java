/*
 * Maps command node names to factories; each create() call asks the factory for a new executable.
 * Registering an existing node replaces its factory, and an unknown node yields null.
 */
package com.norsavo.phoenixcrates.registries;

import com.norsavo.phoenixcrates.commands.subcommands.CrateCommandExecutable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class CommandRegistry {

    private static final Map<String, Supplier<CrateCommandExecutable>> REGISTRY = new HashMap<>();

    private CommandRegistry() {}

    public static void register(String node, Supplier<CrateCommandExecutable> factory) {
        REGISTRY.put(node, factory);
    }

    public static @Nullable CrateCommandExecutable create(String node) {
        Supplier<CrateCommandExecutable> factory = REGISTRY.get(node);
        return factory != null ? factory.get() : null;
    }
}
