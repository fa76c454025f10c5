/*
 * Adapts a ModelEngine ActiveModel to MegActiveModel, forwarding blueprint, animation and destroy
 * calls and building a fresh wrapper on each getter call. Per-player visibility is not set on the
 * model itself. Show and hide reach the modeled entity's base data and edit its tracked
 * forced-hidden set, passing the Player object. Only Bukkit-entity and dummy entity data are
 * handled, and any other kind throws IllegalStateException.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.animation.MegAnimationHandlerImpl;
import com.ticxo.modelengine.api.entity.data.BukkitEntityData;
import com.ticxo.modelengine.api.entity.data.DummyEntityData;
import com.ticxo.modelengine.api.entity.data.IEntityData;
import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.entity.Player;

public class MegActiveModelImpl implements MegActiveModel {

    @Getter
    private final ActiveModel object;
    
    public MegActiveModelImpl(ActiveModel object) {
        // A null model fails here with NullPointerException, so later methods can use object
        // freely.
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
        // Both supported data kinds offer getTracked with the same calls but share no type here,
        // so each needs its own cast branch.
        IEntityData data = object.getModeledEntity().getBase().getData();

        if(data instanceof BukkitEntityData) {
            ((BukkitEntityData) data).getTracked().removeForcedHidden(player);
        }else if(data instanceof DummyEntityData) {
            ((DummyEntityData) data).getTracked().removeForcedHidden(player);
        }else {
            // Any other data kind fails at once, and the message gives its simple class name.
            throw new IllegalStateException("Not implemented for " + data.getClass().getSimpleName());
        }

    }

    @Override
    public void hideFromPlayer(Player player) {
        // Hiding adds the player to the forced-hidden set and showToPlayer removes it, so the two
        // calls undo each other.
        IEntityData data = object.getModeledEntity().getBase().getData();

        if(data instanceof BukkitEntityData) {
            ((BukkitEntityData) data).getTracked().addForcedHidden(player);
        }else if(data instanceof DummyEntityData) {
            ((DummyEntityData) data).getTracked().addForcedHidden(player);
        }else {
            throw new IllegalStateException("Not implemented for " + data.getClass().getSimpleName());
        }
    }

    @Override
    public void destroy() {
        object.destroy();
    }

}
