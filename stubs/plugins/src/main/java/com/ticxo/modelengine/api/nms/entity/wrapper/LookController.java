// Stand-in for the ModelEngine API: turns a model's body and head.
package com.ticxo.modelengine.api.nms.entity.wrapper;

public interface LookController {

    void lookAt(double x, double y, double z);

    void setPitch(float pitch);

    void setBodyYaw(float yaw);

    void setHeadYaw(float yaw);
}
