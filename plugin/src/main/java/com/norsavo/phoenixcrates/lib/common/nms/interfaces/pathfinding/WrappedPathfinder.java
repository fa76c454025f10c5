package com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding;

/**
 * A goal as registered on a fake living entity, as FakeLivingEntity.getGoals lists them.
 */
public interface WrappedPathfinder {
}
