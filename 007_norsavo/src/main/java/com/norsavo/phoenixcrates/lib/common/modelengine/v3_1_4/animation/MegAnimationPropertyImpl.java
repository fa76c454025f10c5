/*
 * Wraps a ModelEngine animation property and exposes its name, timing, loop and override settings
 * through the plugin's MegAnimationProperty interface. Loop modes are translated between the two
 * enum types by constant name. Only a SimpleProperty exposes the blueprint it was built from.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.blueprint.LoopMode;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.animation.property.SimpleProperty;

import java.util.Objects;

import lombok.Getter;

public class MegAnimationPropertyImpl implements MegAnimationProperty {
	
	/**
	 * The generated getter is how MegAnimationHandlerImpl unwraps this property before handing it
	 * back to the library.
	 */
	@Getter
	private final IAnimationProperty object;
	
	public MegAnimationPropertyImpl(IAnimationProperty object) {
		this.object = Objects.requireNonNull(object);
	}
	
	@Override
	public String getName() {
		return object.getName();
	}

	@Override
	public void setForceLoopMode(MegLoopMode loopMode) {
		// The translation goes by constant name, so every MegLoopMode name must also exist in
		// LoopMode; a name with no match makes valueOf throw IllegalArgumentException.
		object.setForceLoopMode(LoopMode.valueOf(loopMode.name()));
	}

	@Override
	public void setForceOverride(boolean forceOverride) {
		object.setForceOverride(forceOverride);
	}

	@Override
	public boolean isFinished() {
		return object.isFinished();
	}

	@Override
	public double getTime() {
		return object.getTime();
	}

	@Override
	public MegBlueprintAnimationImpl getBlueprintAnimation() {
		// Callers can check isSimpleProperty first, because any other property type throws
		// IllegalStateException here. A SimpleProperty with no blueprint yields null.
		if (object instanceof SimpleProperty simpleProperty) {
			BlueprintAnimation animation = simpleProperty.getBlueprintAnimation();
			return animation == null ? null : new MegBlueprintAnimationImpl(animation);
		}else
			throw new IllegalStateException("Only SimpleProperty objects have access to this method, founded " + object.getClass().getSimpleName());
	}

	@Override
	public boolean isSimpleProperty() {
		return object instanceof SimpleProperty;
	}
}
