package com.norsavo.phoenixcrates.managers.crates.engine.external;

import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for naming and looking up external model engines registered with
 * the Bukkit services manager.
 */
public final class ExternalModelEngines {
    /** Number of ';'-separated tokens in a complete external engine data string. */
    public static final int DATA_TOKENS = 10;

    private static final Pattern NAME = Pattern.compile("[a-z0-9_]{1,32}");
    /**
     * These names are rejected even though they match the pattern.
     */
    private static final Set<String> RESERVED = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "vanilla", "vanilla_block", "vanilla_model", "model_engine", "better_model")));

    private ExternalModelEngines() {
    }

    /** Canonicalizes an engine registration name. */
    public static String normalize(String name) {
        // Example: " My Engine " becomes "my_engine". null becomes "".
        return name == null ? "" : name.trim().replace(' ', '_').toLowerCase(Locale.ROOT);
    }

    /** A registration name must be one lowercase bounded identifier that is not reserved. */
    public static boolean isValidName(String name) {
        String normalized = normalize(name);
        // The pattern allows 1 to 32 characters from a-z, 0-9 and '_', checked after normalizing.
        return NAME.matcher(normalized).matches() && !RESERVED.contains(normalized);
    }

    /** Returns whether the string is one complete external configuration. */
    public static boolean hasDataShape(String data) {
        // The limit of -1 keeps trailing empty tokens, so "a;b;;;;;;;;" counts as 10.
        return data != null && data.split(";", -1).length == DATA_TOKENS;
    }

    /** Finds a registered engine by name. */
    public static @Nullable CrateModelEngine find(String name) {
        return find(name, registered());
    }

    /** Finds an engine by normalized name among the given engines. */
    public static @Nullable CrateModelEngine find(String name, Collection<? extends CrateModelEngine> engines) {
        String wanted = normalize(name);
        // An empty name never matches, even an engine registered under a blank name.
        if (wanted.isEmpty()) {
            return null;
        }
        for (CrateModelEngine engine : engines) {
            // When two engines normalize to the same name, the first in registration order wins.
            if (wanted.equals(normalize(engine.getName()))) {
                return engine;
            }
        }
        return null;
    }

    /** Returns the names of the currently registered engines. */
    public static List<String> registeredNames() {
        return names(registered());
    }

    /** Deduplicates valid names while preserving the order of the given engines. */
    public static List<String> names(Collection<? extends CrateModelEngine> engines) {
        List<String> result = new ArrayList<>();
        for (CrateModelEngine engine : engines) {
            String name = normalize(engine.getName());
            // Invalid or reserved names are left out here, although find() can still return such
            // engines.
            if (isValidName(name) && !result.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }

    private static List<CrateModelEngine> registered() {
        // With no server, no engine is registered and every lookup returns null.
        if (Bukkit.getServer() == null) {
            return Collections.emptyList();
        }
        Collection<RegisteredServiceProvider<CrateModelEngine>> registrations
                = Bukkit.getServicesManager().getRegistrations(CrateModelEngine.class);
        List<CrateModelEngine> result = new ArrayList<>(registrations.size());
        for (RegisteredServiceProvider<CrateModelEngine> registration : registrations) {
            result.add(registration.getProvider());
        }
        return result;
    }
}
