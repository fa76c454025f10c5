// Stand-in for the ModelEngine API: what a base entity tracks.
package com.ticxo.modelengine.api.entity.data;

import com.ticxo.modelengine.api.nms.entity.wrapper.TrackedEntity;

public interface IEntityData {

    TrackedEntity getTracked();
}
