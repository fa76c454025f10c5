/*
 * Pairs an active model with a modeled entity. Both must be non-null at construction, and Lombok
 * generates their getters.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegModeledEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;

import java.util.Objects;

import lombok.Getter;

@Getter
public class MegEntityCompoundImpl implements MegEntityCompound {

    /**
     * No setters are generated or written, so the pair stays as constructed even though the fields
     * are not final.
     */
    private MegActiveModel activeModel;
    private MegModeledEntity modeledEntity;

    public MegEntityCompoundImpl(MegActiveModel activeModel, MegModeledEntity modeledEntity) {
        this.activeModel = Objects.requireNonNull(activeModel);
        this.modeledEntity = Objects.requireNonNull(modeledEntity);
    }

    @Override
    public void release() {
    }
}
