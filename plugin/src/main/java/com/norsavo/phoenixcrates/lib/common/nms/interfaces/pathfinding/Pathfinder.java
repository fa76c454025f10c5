package com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * A goal of a fake living entity's AI (see FakeLivingEntity.addPathfinder), described by the
 * controls it takes (flags) and the server's name for it.
 */
public abstract class Pathfinder {

    private final FakeLivingEntity entity;

    protected Pathfinder(@NotNull FakeLivingEntity entity) {
        this.entity = entity;
    }

    public FakeLivingEntity getEntity() {
        return entity;
    }

    /**
     * The controls this goal takes; two goals sharing a flag do not run together.
     */
    public abstract PathfinderFlag @NotNull [] getFlags();

    /**
     * The name of the server's goal class this goal stands for.
     */
    public abstract String getInternalName();

    public enum PathfinderFlag {
        MOVEMENT,
        LOOKING,
        JUMPING,
        TARGETING
    }
}
