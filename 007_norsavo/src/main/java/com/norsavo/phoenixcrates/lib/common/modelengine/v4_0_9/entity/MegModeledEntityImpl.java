/*
 * Adapts a ModelEngine ModeledEntity to MegModeledEntity. Most calls go through the entity's base,
 * which is wrapped for identity, used for its look controller and render radius, and cast to Dummy
 * for per-player visibility. Models are added by unwrapping MegActiveModelImpl, and destruction is
 * deferred through ModelEngine's ticker.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegBaseEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegLookController;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegModeledEntity;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.model.MegActiveModelImpl;
import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.entity.Dummy;
import com.ticxo.modelengine.api.model.ModeledEntity;
import com.ticxo.modelengine.api.utils.ticker.DualTicker;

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
        // Each call builds a new wrapper, so results from separate calls are distinct objects and
        // must not be compared by reference.
        return new MegBaseEntityImpl(this.object.getBase());
    }

    @Override
    public MegLookController getLookController() {
        return new MegLookControllerImpl(this.object.getBase().getLookController());
    }

    @Override
    public void setRenderRadius(int radius) {
        this.object.getBase().setRenderRadius(radius);
    }

    @Override
    public void forceSpawn(Player player) {
        BaseEntity<?> base = this.object.getBase();
        // A base that is not a Dummy makes Validate.isTrue throw IllegalArgumentException before
        // the cast is reached.
        Validate.isTrue(base instanceof Dummy, "Method only available to Dummy entities");
        ((Dummy) base).setForceViewing(player, true);
    }

    @Override
    public void removePlayer(Player player) {
        BaseEntity<?> base = this.object.getBase();
        // Sets forced hiding for this player under the same Dummy-only check.
        Validate.isTrue(base instanceof Dummy, "Method only available to Dummy entities");
        ((Dummy) base).setForceHidden(player, true);
    }

    @Override
    public void addModel(MegActiveModel model, boolean overrideHitbox) {
        // The model must be a MegActiveModelImpl, or the cast throws ClassCastException.
        this.object.addModel(((MegActiveModelImpl) model).getObject(), overrideHitbox);
    }

    @Override
    public void destroy() {
        // Destroy is queued as a delayed sync task with a delay of 1 rather than run now, so the
        // entity still exists when this method returns.
        DualTicker.queueDelayedSyncTask(this.object::destroy, 1);
    }
}
