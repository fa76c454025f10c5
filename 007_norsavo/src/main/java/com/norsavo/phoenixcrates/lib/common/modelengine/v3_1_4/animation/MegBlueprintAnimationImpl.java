/*
 * Wraps a ModelEngine BlueprintAnimation and exposes its length and loop mode through the plugin's
 * MegBlueprintAnimation interface.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegBlueprintAnimation;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation;

import java.util.Objects;

import lombok.Getter;

@Getter
public class MegBlueprintAnimationImpl implements MegBlueprintAnimation {
	
	private final BlueprintAnimation object;
	
	public MegBlueprintAnimationImpl(BlueprintAnimation object) {
		this.object = Objects.requireNonNull(object);
	}
	
	@Override
	public double getLength() {
		return object.getLength();
	}

	@Override
	public MegLoopMode getLoopMode() {
		// The conversion goes through the library enum's toString, so that text must equal a
		// MegLoopMode constant name; otherwise valueOf throws IllegalArgumentException.
		return MegLoopMode.valueOf(object.getLoopMode().toString());
	}
}
