/*
 * Bundles the active model, the modeled entity and an optional MegArmorStand built for one
 * displayed model. release undoes the only registration this class knows of, the armor stand's
 * entry in the watcher service.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegModeledEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.services.Services;

import java.util.Objects;

import lombok.Getter;

public class MegEntityCompoundImpl implements MegEntityCompound {
	@Getter private MegActiveModel activeModel;
	@Getter private MegModeledEntity modeledEntity;
	@Getter private MegArmorStand armorstand;
	
	public MegEntityCompoundImpl(MegActiveModel activeModel, MegModeledEntity modeledEntity, MegArmorStand armorstand){
		this.activeModel = Objects.requireNonNull(activeModel);
		this.modeledEntity = Objects.requireNonNull(modeledEntity);
		// The armor stand alone may be null; the model and the modeled entity are required.
		this.armorstand = armorstand;
	}
	
	@Override
	public void release() {
		// release leaves the model and the modeled entity alone; it only stops the watcher service
		// from tracking the armor stand, if there is one.
		if (armorstand != null)
			Services.getWatcherService().stopWatching(armorstand);
	}
	
}
