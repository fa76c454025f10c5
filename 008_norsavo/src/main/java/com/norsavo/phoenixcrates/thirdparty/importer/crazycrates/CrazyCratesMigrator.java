/*
 * Detects a CrazyCrates source by a "crates" subdirectory of the given folder, then builds a
 * migration plan keyed by this migrator's id that two readers fill in turn, sharing the plan's
 * report.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.crazycrates;

import com.norsavo.phoenixcrates.thirdparty.importer.Migrator;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;

import java.io.File;

/** Entry point for the CrazyCrates migration. */
public final class CrazyCratesMigrator implements Migrator {

  @Override
  public String getId() {
    return "crazycrates";
  }

  @Override
  public String getPluginName() {
    return "CrazyCrates";
  }

  @Override
  public boolean isSourcePresent(File dataFolder) {
    return new File(dataFolder, "crates").isDirectory();
  }

  @Override
  public MigrationPlan read(File dataFolder) {
    MigrationPlan plan = new MigrationPlan(getId());
    // The config reader runs before the data reader, and both write into the same plan.
    new CcConfigReader(dataFolder, plan.getReport()).read(plan);
    new CcDataReader(dataFolder, plan.getReport()).read(plan);
    return plan;
  }
}
