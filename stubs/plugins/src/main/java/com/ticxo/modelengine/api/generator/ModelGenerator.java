// Stand-in for the ModelEngine API: loads the blueprints (blueprints/*.bbmodel of the plug-in's data folder) and
// reports when it is done.
package com.ticxo.modelengine.api.generator;

public class ModelGenerator {

    public enum Phase { PRE_IMPORT, IMPORT, FINISHED }

    private volatile boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
