/*
 * Keeps one instance of each built-in importer in a static map keyed by the lowercased source
 * plugin name, so every lookup ignores case. The instances are created in the static initialiser,
 * and each constructor asks Bukkit for its source plugin at that moment. Availability therefore
 * reflects what was loaded when this class was first used. migrate resolves the importer, checks
 * it is available and runs its conversion for the given player.
 */
package com.norsavo.phoenixcrates.thirdparty;

import com.norsavo.phoenixcrates.thirdparty.impl.AdvancedCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.AquaticCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CrazyCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.CustomCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.ExcellentCratesMigration;
import com.norsavo.phoenixcrates.thirdparty.impl.SpecializedCratesMigration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.entity.Player;

public class MigrationFactory {

    //region INIT
    private static final Map<String, Migration> BY_ID = new HashMap<>();

    static {
        registerMigration(new CustomCratesMigration());
        registerMigration(new CrazyCratesMigration());
        registerMigration(new ExcellentCratesMigration());
        registerMigration(new SpecializedCratesMigration());
        registerMigration(new AdvancedCratesMigration());
        registerMigration(new AquaticCratesMigration());
    }
    //endregion

    //region REG & UNREG
    public static void registerMigration(Migration migration) {
        // Registering a name that is already present replaces the earlier importer.
        BY_ID.put(migration.getPluginName().toLowerCase(), migration);
    }

    public static void unregisterMigration(String pluginName) {
        BY_ID.remove(pluginName.toLowerCase());
    }
    //endregion

    //region GETTERS
    public static Migration getById(String pluginName) {
        return BY_ID.get(pluginName.toLowerCase());
    }

    public static List<Migration> values() {
        // Returns a copy, so callers can change the list without touching the registry.
        return new ArrayList<>(BY_ID.values());
    }
    //endregion

    //region MAIN METHOD
    public static void migrate(String pluginName, Player owner) throws Exception {
        // An unknown name raises NullPointerException with this message and an unavailable plugin
        // raises IllegalStateException; exceptions from convert propagate unchanged.
        Migration migration = Objects.requireNonNull(getById(pluginName),
                "Converter \"" + pluginName + "\" doesn't exist");

        if (!migration.isAvailable())
            throw new IllegalStateException("Plugin " + pluginName + " not installed or available");

        migration.convert(owner);
    }
    //endregion
}
