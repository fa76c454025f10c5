package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;

import java.io.File;

/**
 * One other plugin's data, read into the neutral model.
 */
public interface Migrator {

    /** Stable id, used in the report and marker file names. */
    String getId();

    /** Human-readable name for messages. */
    String getPluginName();

    /** The source folder. Default: the folder named after the plugin inside the plugins folder. */
    default File getSourceFolder(File pluginsFolder) {
        // The default requires the source folder name to match getPluginName exactly.
        return new File(pluginsFolder, getPluginName());
    }

    /**
     * Checked before reading starts; false ends the run with the source-missing message and no
     * plan is read.
     */
    boolean isSourcePresent(File source);

    /**
     * Reads the source into a neutral plan plus its report. Runs off the main thread.
     */
    MigrationPlan read(File source) throws Exception;
}
