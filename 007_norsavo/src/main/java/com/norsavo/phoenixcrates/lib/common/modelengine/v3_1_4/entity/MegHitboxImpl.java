/*
 * Wraps a ModelEngine Hitbox and exposes its eye height, width and height through the plugin's
 * MegHitbox interface, returning each value unchanged from the library.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegHitbox;
import com.ticxo.modelengine.api.generator.Hitbox;

import java.util.Objects;

import lombok.Getter;

public class MegHitboxImpl implements MegHitbox {
	
	@Getter private final Hitbox object;

	public MegHitboxImpl(Hitbox object) {
		this.object = Objects.requireNonNull(object);
	}

	@Override
	public double getEyeHeight() {
		return object.getEyeHeight();
	}

	@Override
	public double getWidth() {
		return object.getWidth();
	}

	@Override
	public double getHeight() {
		return object.getHeight();
	}

}
