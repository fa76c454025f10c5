/*
 * Keeps one shared, insertion-ordered table of migrators keyed by lowercase id, filled with two
 * built-in migrators when the class loads. Every access goes through a synchronized static method,
 * so all callers share one lock. Ids are lowercased with the root locale both when stored and when
 * looked up, so lookups ignore case.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.thirdparty.importer.crazycrates.CrazyCratesMigrator;
import com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates.ExcellentCratesMigrator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static registry mapping lowercase migrator ids to their implementations,
 * populated once with the built-in migrators.
 */
public final class MigratorRegistry {

    private static final Map<String, Migrator> MIGRATORS = new LinkedHashMap<>();

    static {
        register(new ExcellentCratesMigrator());
        register(new CrazyCratesMigrator());
    }

    private MigratorRegistry() {
    }

    public static synchronized void register(Migrator migrator) {
        // A second migrator with the same lowercase id replaces the first but keeps the first
        // one's place in the order.
        MIGRATORS.put(migrator.getId().toLowerCase(Locale.ROOT), migrator);
    }

    public static synchronized Migrator get(String id) {
        return id == null ? null : MIGRATORS.get(id.toLowerCase(Locale.ROOT));
    }

    public static synchronized List<String> ids() {
        // Returns a copy in registration order, so callers can iterate it without holding the
        // lock.
        return new ArrayList<>(MIGRATORS.keySet());
    }
}
