package com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding;

/**
 * A goal whose logic the plug-in supplies, added with FakeLivingEntity.addCustomPathfinder.
 */
public interface CustomPathfinder {
}
