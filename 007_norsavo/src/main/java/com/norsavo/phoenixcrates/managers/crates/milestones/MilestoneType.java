package com.norsavo.phoenixcrates.managers.crates.milestones;

/**
 * Defines the types of milestones possible in rewarding systems.
 */
public enum MilestoneType {
    /**
     * Plain markers with no fields. Renaming one changes its name() and any text matched against
     * it.
     */
    SEQUENTIAL,
    REPETITIVE,
    /**
     * Indicates that no milestone type has been set.
     */
    NOTSET
}
