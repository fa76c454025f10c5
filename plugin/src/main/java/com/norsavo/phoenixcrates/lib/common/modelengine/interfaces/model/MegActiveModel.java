package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationHandler;

import org.bukkit.entity.Player;

/**
 * A model made from a blueprint.
 */
public interface MegActiveModel {

    MegModelBlueprint getBlueprint();

    void setHitboxVisible(boolean visible);

    MegAnimationHandler getAnimationHandler();

    void destroy();

    void showToPlayer(Player player);

    void hideFromPlayer(Player player);

    /**
     * Only the adapters of versions whose models scale override this; the others keep the
     * blueprint's size.
     */
    default void setScale(double scale) {
    }

    /**
     * Only the adapters of versions whose models glow override this; the others do not glow.
     */
    default void setGlow(boolean glowing, int rgb) {
    }
}
