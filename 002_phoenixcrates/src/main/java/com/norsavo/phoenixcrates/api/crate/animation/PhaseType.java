package com.norsavo.phoenixcrates.api.crate.animation;

/**
 * Stages of an opening in declared order; each has a short id, e.g. DISPLAYING uses "display".
 */
public enum PhaseType {

    /**
     * Indicates that the animation phase is executed before the opening phase.
     */
    PRE_OPENING("pre-open"),
    /**
     * Indicates that the animation phase is executed during the opening phase.
     */
    OPENING("open"),
    /**
     * Indicates that the animation phase is executed after the opening phase.
     */
    DISPLAYING("display");

    private final String id;

    PhaseType(String key) {
        this.id = key;
    }

    public String getId() {
        return this.id;
    }
}
