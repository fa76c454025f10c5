/*
 * Pairs an active model with the modeled entity that carries it. Both are required to be non-null
 * at construction and are read back through Lombok getters.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegModeledEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;

import java.util.Objects;

import lombok.Getter;

@Getter
public class MegEntityCompoundImpl implements MegEntityCompound {

    private MegActiveModel activeModel;
    private MegModeledEntity modeledEntity;

    public MegEntityCompoundImpl(MegActiveModel activeModel, MegModeledEntity modeledEntity) {
        this.activeModel = Objects.requireNonNull(activeModel);
        this.modeledEntity = Objects.requireNonNull(modeledEntity);
    }

    /**
     * Release frees nothing held here. The active model and the modeled entity stay referenced,
     * and no field is cleared.
     */
    @Override
    public void release() {
        // So far, nothing to do
    }
}
