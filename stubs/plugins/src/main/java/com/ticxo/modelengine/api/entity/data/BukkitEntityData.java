// Stand-in for the ModelEngine API: the tracking data of a base that is a server entity (none in the stand-in, which
// only makes dummies; kept because the adapters test for it).
package com.ticxo.modelengine.api.entity.data;

import com.ticxo.modelengine.api.nms.entity.wrapper.TrackedEntity;

public class BukkitEntityData implements IEntityData {

    private final TrackedEntity tracked = new TrackedEntity();

    @Override
    public TrackedEntity getTracked() {
        return tracked;
    }
}
