package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity;

/**
 * Turns a modeled entity's body and head.
 */
public interface MegLookController {

    void lookAt(double x, double y, double z);

    void setPitch(float pitch);

    void setBodyYaw(float yaw);

    void setHeadYaw(float yaw);
}
