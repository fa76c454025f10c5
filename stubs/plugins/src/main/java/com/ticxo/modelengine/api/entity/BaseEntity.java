// Stand-in for the ModelEngine API: what a model is attached to. R3 names the id getUniqueId, R4 getUUID.
package com.ticxo.modelengine.api.entity;

import com.ticxo.modelengine.api.entity.data.IEntityData;
import com.ticxo.modelengine.api.nms.entity.wrapper.LookController;

import java.util.UUID;

import org.bukkit.Location;

public interface BaseEntity<T> {

    UUID getUniqueId();

    UUID getUUID();

    T getOriginal();

    Location getLocation();

    LookController getLookController();

    IEntityData getData();

    void setRenderRadius(int radius);
}
