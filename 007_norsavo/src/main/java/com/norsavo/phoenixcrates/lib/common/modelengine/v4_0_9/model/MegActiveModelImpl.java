/*
 * Wraps a ModelEngine ActiveModel behind the MegActiveModel interface and forwards each call to
 * it. The blueprint and animation-handler getters build a fresh wrapper on every call, so two
 * calls return distinct objects around the same underlying model. Per-player visibility works
 * through the tracked data of the modeled entity's base, which is supported only for
 * BukkitEntityData and DummyEntityData. Destruction is queued on ModelEngine's sync ticker rather
 * than done at once.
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

@Getter
public class MegActiveModelImpl implements MegActiveModel {

    private final ActiveModel object;

    public MegActiveModelImpl(ActiveModel object) {
        // A null model fails here with NullPointerException, so no forwarding method below has to
        // check for null.
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegModelBlueprintImpl getBlueprint() {
        // Not cached: each call allocates a new MegModelBlueprintImpl around whatever blueprint
        // the model reports at that moment.
        return new MegModelBlueprintImpl(this.object.getBlueprint());
    }

    @Override
    public MegAnimationHandlerImpl getAnimationHandler() {
        return new MegAnimationHandlerImpl(this.object.getAnimationHandler());
    }

    @Override
    public void setHitboxVisible(boolean visible) {
        // The visible flag is ignored; the hitbox is always hidden
        this.object.setHitboxVisible(false);
    }

    @Override
    public void setScale(double scale) {
        this.object.setScale(scale);
    }

    @Override
    public void setGlow(boolean glowing, int rgb) {
        this.object.setGlowing(glowing);
        // The colour is passed on even when glowing is false, so it is already stored if glowing
        // is turned on later.
        this.object.setGlowColor(rgb);
    }

    @Override
    public void showToPlayer(Player player) {
        IEntityData data = this.object.getModeledEntity().getBase().getData();
        // Each supported data type is cast separately to reach getTracked; any other base data
        // type throws instead of silently leaving the player's view unchanged.
        if (data instanceof BukkitEntityData) {
            ((BukkitEntityData) data).getTracked().removeForcedHidden(player.getUniqueId());
        } else if (data instanceof DummyEntityData) {
            ((DummyEntityData) data).getTracked().removeForcedHidden(player.getUniqueId());
        } else {
            throw new IllegalStateException("Not implemented for " + data.getClass().getSimpleName());
        }
    }

    @Override
    public void hideFromPlayer(Player player) {
        IEntityData data = this.object.getModeledEntity().getBase().getData();
        // Mirror of showToPlayer: it adds the player's UUID to the same forced-hidden set that
        // showToPlayer removes it from, with the same type rules.
        if (data instanceof BukkitEntityData) {
            ((BukkitEntityData) data).getTracked().addForcedHidden(player.getUniqueId());
        } else if (data instanceof DummyEntityData) {
            ((DummyEntityData) data).getTracked().addForcedHidden(player.getUniqueId());
        } else {
            throw new IllegalStateException("Not implemented for " + data.getClass().getSimpleName());
        }
    }

    @Override
    public void destroy() {
        // The model still exists when this method returns; it is destroyed by the task queued with
        // a delay of 1 on the sync ticker.
        DualTicker.queueDelayedSyncTask(() -> {
            this.object.destroy();
        }, 1);
    }
}
