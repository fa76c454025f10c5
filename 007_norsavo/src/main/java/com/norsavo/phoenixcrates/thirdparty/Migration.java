/*
 * Base for importers that copy another crate plugin's crates and keys into this plugin; subclasses
 * name the source plugin, report whether it is loaded and implement convert, which registers
 * through registerKey and registerCrate. Those two methods enforce the Lite edition caps by
 * checking the managers' total registered count before each registration and throwing
 * LiteLimitReachedException once that total reaches five.
 */
package com.norsavo.phoenixcrates.thirdparty;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;

import org.bukkit.entity.Player;

public abstract class Migration {
    private static final int MAX_LITE_CRATE_TYPES = 5;
    private static final int MAX_LITE_KEYS = 5;

    /**
     * Count only what this instance registered and keep growing across calls while the instance
     * lives; the limit messages report them, while the checks use the managers' totals.
     */
    private int registeredCrates = 0;
    private int registeredKeys = 0;

    public abstract String getPluginName();

    public abstract boolean isAvailable();

    public abstract void convert(Player owner) throws Exception;

    public void registerCrate(CrateType crateType) throws Exception {
        if (Crates.getPlugin().getEdition() == Edition.LITE
                && Crates.getCratesManager().countRegisteredTypes() >= MAX_LITE_CRATE_TYPES) {
            throw new LiteLimitReachedException("§cOnly " + this.registeredCrates + " crate(s) were loaded. Purchase the Premium version to migrate more.");
        }

        Crates.getCratesManager().registerCrateType(crateType, true);
        this.registeredCrates++;
    }

    public void registerKey(Key key) throws Exception {
        if (Crates.getPlugin().getEdition() == Edition.LITE
                && Crates.getKeysManager().countRegisteredKeys() >= MAX_LITE_KEYS) {
            throw new LiteLimitReachedException("§cOnly " + this.registeredKeys + " key(s) were loaded. Purchase the Premium version to migrate more.");
        }

        Crates.getKeysManager().registerKey(key, true);
        this.registeredKeys++;
    }

    /** Thrown when the Lite edition's crate or key limit stops a migration; the editor then shows the upgrade line. */
    public static class LiteLimitReachedException extends IllegalStateException {
        public LiteLimitReachedException(String message) {
            super(message);
        }
    }
}
