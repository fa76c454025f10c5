/*
 * Wraps a ModelEngine ModeledEntity for plugin code. It gives access to the entity's base and look
 * controller, sends render-radius and per-player visibility calls to the entity's range manager,
 * and attaches active models. Models passed in are unwrapped back to the library type before use.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegBaseEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegLookController;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegModeledEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.model.MegActiveModelImpl;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.entity.Player;

public class MegModeledEntityImpl implements MegModeledEntity {
	
	@Getter private final ModeledEntity object;
	
	public MegModeledEntityImpl(ModeledEntity object) {
		this.object = Objects.requireNonNull(object);
	}
	
	@Override
	public MegBaseEntity getBase() {
		// A new wrapper is created on every call, so two calls return different objects around the
		// same base entity.
		return new MegBaseEntityImpl(object.getBase());
	}
	
	@Override
	public MegLookController getLookController() {
		return new MegLookControllerImpl(object.getLookController());
	}
	
	@Override
	public void setRenderRadius(int radius) {
		// The int radius is passed to the range manager unchanged.
		object.getRangeManager().setRenderDistance(radius);
	}
	
	@Override
	public void forceSpawn(Player player) {
		object.getRangeManager().forceSpawn(player);
	}
	
	@Override
	public void removePlayer(Player player) {
		object.getRangeManager().removePlayer(player);
	}
	
	@Override
	public void addModel(MegActiveModel model, boolean overrideHitbox) {
		// The cast throws ClassCastException for any MegActiveModel that is not a
		// MegActiveModelImpl.
		object.addModel(((MegActiveModelImpl)model).getObject(), overrideHitbox);
	}
	
	@Override
	public void destroy() {
		object.destroy();
	}
}
