/*
 * Adapts a ModelEngine ActiveModel to the MegActiveModel interface by forwarding each call to the
 * wrapped model. The blueprint and animation handler getters build a new wrapper on every call
 * instead of caching one.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.animation.MegAnimationHandlerImpl;
import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.entity.Player;

public class MegActiveModelImpl implements MegActiveModel {

    @Getter
    private final ActiveModel object;
    
    public MegActiveModelImpl(ActiveModel object) {
        // A null model fails here with NullPointerException, so every later method can use object
        // without a check.
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegModelBlueprintImpl getBlueprint() {
        return new MegModelBlueprintImpl(object.getBlueprint());
    }

    @Override
    public void setHitboxVisible(boolean visible) {
        // No-op for this ModelEngine version.
    }

    @Override
    public MegAnimationHandlerImpl getAnimationHandler() {
        return new MegAnimationHandlerImpl(object.getAnimationHandler());
    }

    @Override
    public void destroy() {
        object.destroy();
    }

    @Override
    public void showToPlayer(Player player) {
        // Visibility goes straight to the model's own show and hide methods, which take the Player
        // itself.
        object.showToPlayer(player);
    }

    @Override
    public void hideFromPlayer(Player player) {
        object.hideFromPlayer(player);
    }

}
