package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;

import org.bukkit.entity.Player;

/**
 * A base entity with models attached.
 */
public interface MegModeledEntity {

    MegBaseEntity getBase();

    MegLookController getLookController();

    void setRenderRadius(int radius);

    /**
     * Shows the models to the player regardless of distance.
     */
    void forceSpawn(Player player);

    /**
     * Stops showing the models to the player.
     */
    void removePlayer(Player player);

    void addModel(MegActiveModel model, boolean overrideHitbox);

    void destroy();
}
