/*
 * Plugs ExcellentCrates into the importer through the Migrator interface. The source counts as
 * present when a crates, keys or objects folder exists. Reading builds one plan, fills it from the
 * config files and then from the player database, and both steps write their problems to the
 * plan's report.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.norsavo.phoenixcrates.thirdparty.importer.Migrator;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;

import java.io.File;

/**
 * Migrates ExcellentCrates: configs (crates, rewards, keys) and player data (SQL).
 */
public final class ExcellentCratesMigrator implements Migrator {

    /** The 7.x layout keeps its files below this folder, in one sub-folder per kind. */
    public static final String OBJECTS = "objects";
    public static final String V7_KEYS = "key";
    public static final String V7_CRATES = "crate";
    public static final String V7_REWARDS = "reward";

    @Override
    public String getId() {
        return "excellentcrates";
    }

    @Override
    public String getPluginName() {
        return "ExcellentCrates";
    }

    @Override
    public boolean isSourcePresent(File sourceFolder) {
        return new File(sourceFolder, "crates").isDirectory() || new File(sourceFolder, "keys").isDirectory()
                || new File(sourceFolder, OBJECTS).isDirectory();
    }

    @Override
    public MigrationPlan read(File sourceFolder) {
        MigrationPlan plan = new MigrationPlan(getId());
        // Only the objects folder decides the layout. Its presence selects the 7.x reader even
        // when crates or keys folders also exist.
        if (new File(sourceFolder, OBJECTS).isDirectory()) new EcV7ConfigReader(sourceFolder, plan.getReport()).read(plan);
        else new EcConfigReader(sourceFolder, plan.getReport()).read(plan);
        // Player data is read whichever config reader ran.
        new EcDatabase(sourceFolder, plan.getReport()).read(plan);
        return plan;
    }
}
