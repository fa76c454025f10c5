/*
 * Adapts a ModelEngine ActiveModel to MegActiveModel, forwarding blueprint and animation calls and
 * building a fresh wrapper on each getter call. Show and hide edit the tracked forced-hidden set
 * of the modeled entity's base data by player UUID. Only Bukkit-entity and dummy entity data are
 * supported. Destruction is not done in the calling step but queued as a delayed sync task.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.animation.MegAnimationHandlerImpl;
import com.ticxo.modelengine.api.entity.data.BukkitEntityData;
import com.ticxo.modelengine.api.entity.data.DummyEntityData;
import com.ticxo.modelengine.api.entity.data.IEntityData;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.utils.ticker.DualTicker;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.entity.Player;

public class MegActiveModelImpl implements MegActiveModel {

    @Getter
    private final ActiveModel object;
    
    public MegActiveModelImpl(ActiveModel object) {
        // A null model fails here with NullPointerException, so later methods can use object
        // without a check.
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegModelBlueprintImpl getBlueprint() {
        return new MegModelBlueprintImpl(object.getBlueprint());
    }

    @Override
    public MegAnimationHandlerImpl getAnimationHandler() {
        return new MegAnimationHandlerImpl(object.getAnimationHandler());
    }

    @Override
    public void setHitboxVisible(boolean visible) {
        object.setHitboxVisible(false);
    }

    @Override
    public void showToPlayer(Player player) {
        // Both supported data kinds expose getTracked but share no type here, so each needs its
        // own cast, keyed by the player's UUID.
        IEntityData data = object.getModeledEntity().getBase().getData();

        if(data instanceof BukkitEntityData) {
            ((BukkitEntityData) data).getTracked().removeForcedHidden(player.getUniqueId());
        }else if(data instanceof DummyEntityData) {
            ((DummyEntityData) data).getTracked().removeForcedHidden(player.getUniqueId());
        }else {
            // Any other data kind fails at once, and the message gives its simple class name.
            throw new IllegalStateException("Not implemented for " + data.getClass().getSimpleName());
        }
    }

    @Override
    public void hideFromPlayer(Player player) {
        // Adding the UUID hides the model from that player until showToPlayer removes it again.
        IEntityData data = object.getModeledEntity().getBase().getData();

        if(data instanceof BukkitEntityData) {
            ((BukkitEntityData) data).getTracked().addForcedHidden(player.getUniqueId());
        }else if(data instanceof DummyEntityData) {
            ((DummyEntityData) data).getTracked().addForcedHidden(player.getUniqueId());
        }else {
            throw new IllegalStateException("Not implemented for " + data.getClass().getSimpleName());
        }
    }

    @Override
    public void destroy() {
        // The destroy call runs later through DualTicker with a delay of 1, so the model still
        // exists when this method returns.
        DualTicker.queueDelayedSyncTask(() -> object.destroy(), 1);
    }

}
