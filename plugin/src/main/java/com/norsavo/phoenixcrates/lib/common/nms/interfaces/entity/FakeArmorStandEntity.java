package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import org.bukkit.util.EulerAngle;

/**
 * A fake armor stand: its part poses, size, arms, base plate and marker flag. Setters mark the
 * metadata changed.
 */
public interface FakeArmorStandEntity extends FakeEquipableEntity {

    FakeArmorStandEntity setHeadPose(EulerAngle angle);

    FakeArmorStandEntity setBodyPose(EulerAngle angle);

    FakeArmorStandEntity setLeftArmPose(EulerAngle angle);

    FakeArmorStandEntity setRightArmPose(EulerAngle angle);

    FakeArmorStandEntity setLeftLegPose(EulerAngle angle);

    FakeArmorStandEntity setRightLegPose(EulerAngle angle);

    EulerAngle getHeadPose();

    EulerAngle getBodyPose();

    EulerAngle getLeftArmPose();

    EulerAngle getRightArmPose();

    EulerAngle getLeftLegPose();

    EulerAngle getRightLegPose();

    FakeArmorStandEntity setSmall(boolean flag);

    FakeArmorStandEntity setArms(boolean flag);

    FakeArmorStandEntity setBasePlate(boolean flag);

    /**
     * A marker has no hitbox and cannot be clicked.
     */
    FakeArmorStandEntity setMarker(boolean flag);

    boolean isSmall();

    boolean hasArms();

    boolean hasBasePlate();

    boolean hasMarker();
}
