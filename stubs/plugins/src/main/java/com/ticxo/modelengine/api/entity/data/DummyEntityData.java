// Stand-in for the ModelEngine API: the tracking data of a dummy (entity-less) base.
package com.ticxo.modelengine.api.entity.data;

import com.ticxo.modelengine.api.nms.entity.wrapper.TrackedEntity;

public class DummyEntityData implements IEntityData {

    private final TrackedEntity tracked = new TrackedEntity();

    @Override
    public TrackedEntity getTracked() {
        return tracked;
    }
}
