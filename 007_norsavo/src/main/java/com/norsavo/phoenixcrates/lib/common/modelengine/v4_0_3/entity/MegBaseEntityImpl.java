/*
 * Wraps an engine base entity of any generic type and exposes its UUID and the result of its
 * getOriginal call through MegBaseEntity. The Lombok getter also exposes the wrapped entity
 * itself.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity;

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
        return object.getOriginal();
    }
}
