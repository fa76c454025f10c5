/*
 * Wraps a ModelEngine LookController so that plugin code can aim a modeled entity at a point, or
 * set its pitch, body yaw and head yaw, through the MegLookController interface.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegLookController;
import com.ticxo.modelengine.api.nms.entity.wrapper.LookController;

import java.util.Objects;

public class MegLookControllerImpl implements MegLookController {
	
	private final LookController object;

	public MegLookControllerImpl(LookController object) {
		this.object = Objects.requireNonNull(object);
	}

	@Override
	public void lookAt(double x, double y, double z) {
		 object.lookAt(x, y, z);
	}

	@Override
	public void setPitch(float pitch) {
		object.setPitch(pitch);
	}

	@Override
	public void setBodyYaw(float yaw) {
		object.setBodyYaw(yaw);
	}

	@Override
	public void setHeadYaw(float yaw) {
		object.setHeadYaw(yaw);
	}
	
}
