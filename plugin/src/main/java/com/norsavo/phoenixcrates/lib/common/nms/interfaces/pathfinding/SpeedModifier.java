package com.norsavo.phoenixcrates.lib.common.nms.interfaces.pathfinding;

/**
 * A goal that moves its entity at a multiple of the entity's speed.
 */
public interface SpeedModifier {

    double getSpeedModifier();

    void setSpeedModifier(double modifier);
}
