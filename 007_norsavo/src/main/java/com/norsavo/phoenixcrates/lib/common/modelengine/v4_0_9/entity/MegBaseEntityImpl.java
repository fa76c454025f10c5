/*
 * Wraps a ModelEngine BaseEntity and forwards its UUID and its original object. The original is
 * typed as Object, so callers must cast it themselves.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegBaseEntity;
import com.ticxo.modelengine.api.entity.BaseEntity;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;

@Getter
public class MegBaseEntityImpl implements MegBaseEntity {

    private final BaseEntity<?> object;

    public MegBaseEntityImpl(BaseEntity<?> object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public UUID getUniqueId() {
        return object.getUUID();
    }

    @Override
    public Object getOriginal() {
        return this.object.getOriginal();
    }
}
