/*
 * Wraps a ModelEngine BaseEntity and exposes its unique id and underlying original object through
 * the plugin's MegBaseEntity interface.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegBaseEntity;
import com.ticxo.modelengine.api.entity.BaseEntity;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;

public class MegBaseEntityImpl implements MegBaseEntity {
	
	@Getter private final BaseEntity<?> object;

	public MegBaseEntityImpl(BaseEntity<?> object) {
		this.object = Objects.requireNonNull(object);
	}

	@Override
	public UUID getUniqueId() {
		return object.getUniqueId();
	}
	
	@Override
	public Object getOriginal() {
		return object.getOriginal();
	}
}
