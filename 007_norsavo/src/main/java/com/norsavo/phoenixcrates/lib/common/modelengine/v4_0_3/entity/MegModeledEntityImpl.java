/*
 * Adapts an engine ModeledEntity to MegModeledEntity. It hands out fresh wrappers for the base
 * entity and look controller, and passes render radius, model attachment and destruction through
 * to the engine. Per-player visibility works only when the base entity is a Dummy, and forceSpawn
 * and removePlayer check this on each call before casting.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegBaseEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegLookController;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegModeledEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.model.MegActiveModelImpl;
import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.entity.Dummy;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.Objects;

import lombok.Getter;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

@Getter
public class MegModeledEntityImpl implements MegModeledEntity {

    private final ModeledEntity object;

    public MegModeledEntityImpl(ModeledEntity object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegBaseEntity getBase() {
        // Each call builds a new MegBaseEntityImpl, so two calls return distinct wrappers around
        // the same base and an identity comparison between them fails.
        return new MegBaseEntityImpl(this.object.getBase());
    }

    @Override
    public MegLookController getLookController() {
        return new MegLookControllerImpl(this.object.getBase().getLookController());
    }

    @Override
    public void setRenderRadius(int size) {
        object.getBase().setRenderRadius(size);
    }

    @Override
    public void forceSpawn(Player player) {
        final BaseEntity<?> baseEntity = this.object.getBase();
        // Validate.isTrue throws IllegalArgumentException with this message for any non-Dummy
        // base, before the cast can fail.
        Validate.isTrue(baseEntity instanceof Dummy, "Method only available to Dummy entities");
        ((Dummy<?>) baseEntity).setForceViewing(player, true);
    }

    @Override
    public void removePlayer(Player player) {
        final BaseEntity<?> baseEntity = this.object.getBase();
        // This method does not clear the force-viewing flag that forceSpawn sets. It sets the
        // separate force-hidden flag for the player instead.
        Validate.isTrue(baseEntity instanceof Dummy, "Method only available to Dummy entities");
        ((Dummy<?>) baseEntity).setForceHidden(player, true);
    }

    @Override
    public void addModel(MegActiveModel activeModel, boolean overrideHitbox) {
        // The model must be a MegActiveModelImpl. Other implementations fail the cast with
        // ClassCastException.
        this.object.addModel(((MegActiveModelImpl)activeModel).getObject(), overrideHitbox);
    }

    @Override
    public void destroy() {
        this.object.destroy();
    }
}
