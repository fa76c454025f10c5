package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model;

/**
 * ModelEngine's model loader.
 */
public interface MegModelGenerator {

    /**
     * True once the models are loaded.
     */
    boolean isInitialized();
}
