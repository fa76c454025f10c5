package com.norsavo.phoenixcrates.lib.common.utils.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object whose config fields a ConfigurationWorker binds to a yaml file.
 */
public abstract class Configuration implements Cloneable {

    /**
     * Extra objects attached to this configuration by name (e.g. by add-ons); a copy carries
     * them over through copyLoadedModulesTo.
     */
    private transient Map<String, Object> loadedModules = new LinkedHashMap<>();

    /**
     * Called after the file values were injected.
     */
    public void onLoad() {
    }

    public Map<String, Object> getLoadedModules() {
        return loadedModules;
    }

    /**
     * Gives the target this configuration's modules (the same objects, in a map of its own).
     */
    protected void copyLoadedModulesTo(Configuration target) {
        target.loadedModules = new LinkedHashMap<>(loadedModules);
    }

    /**
     * A shallow copy; the worker reads a file into it to find out whether the file is outdated.
     */
    @Override
    public Configuration clone() {
        try {
            Configuration copy = (Configuration) super.clone();
            copyLoadedModulesTo(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
