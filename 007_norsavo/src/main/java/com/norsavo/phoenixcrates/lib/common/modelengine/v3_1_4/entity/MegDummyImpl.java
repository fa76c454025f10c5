/*
 * Wraps a ModelEngine Dummy so that plugin code can move it and set its body yaw, head yaw and
 * head pitch through the MegDummy interface. Each setter forwards its argument unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegDummy;
import com.ticxo.modelengine.api.entity.Dummy;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.Location;

public class MegDummyImpl implements MegDummy {
	
	@Getter private final Dummy object;
	
	public MegDummyImpl(Dummy object) {
		this.object = Objects.requireNonNull(object);
	}
	
	@Override
	public void setLocation(Location location) {
		object.setLocation(location);
	}
	
	@Override
	public void setYBodyRot(float rotation) {
		object.setYBodyRot(rotation);
	}
	
	@Override
	public void setYHeadRot(float rotation) {
		object.setYHeadRot(rotation);
	}
	
	@Override
	public void setXHeadRot(float rotation) {
		object.setXHeadRot(rotation);
	}
}
