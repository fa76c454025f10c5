package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;

/**
 * A model together with the modeled entity that carries it.
 */
public interface MegEntityCompound {

    MegActiveModel getActiveModel();

    MegModeledEntity getModeledEntity();

    /**
     * Frees what the version needed besides the model itself; the model and entity are destroyed
     * through their own methods.
     */
    void release();
}
