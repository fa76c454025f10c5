/*
 * Lets callers pose and shape an armor-stand entity by sending each call to its Bukkit ArmorStand
 * view, which holds all the state. Each setter writes the value first and only then raises the
 * inherited metadataChanged flag, so a setter that throws leaves the flag unchanged. Getters read
 * live values and never touch the flag. Each setter returns this so calls can be chained.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;

import net.minecraft.server.v1_16_R3.EntityArmorStand;

import org.bukkit.entity.ArmorStand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.EulerAngle;

/**
 * Armor stand whose stand-specific state (part poses, size, arms, base plate, marker) is read and
 * written through its Bukkit view. Every setter sets metadataChanged.
 */
public class FakeArmorStandEntityImpl extends FakeEquipableEntityImpl implements FakeArmorStandEntity {

    public FakeArmorStandEntityImpl(JavaPlugin plugin, EntityArmorStand nmsEntity) {
        // The entity type passed to the superclass is fixed to ARMOR_STAND.
        super(plugin, FakeEntityType.ARMOR_STAND, nmsEntity);
    }

    @Override
    public ArmorStand getBukkitEntity() {
        // The view is fetched again on every call rather than cached, and the cast relies on the
        // constructor taking an EntityArmorStand.
        return (ArmorStand) nmsEntity.getBukkitEntity();
    }

    @Override
    public FakeArmorStandEntityImpl setHeadPose(EulerAngle angle) {
        // EulerAngle components are in radians, so a 90-degree turn about the x axis is new
        // EulerAngle(Math.PI / 2, 0, 0).
        getBukkitEntity().setHeadPose(angle);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setBodyPose(EulerAngle angle) {
        getBukkitEntity().setBodyPose(angle);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setLeftArmPose(EulerAngle angle) {
        getBukkitEntity().setLeftArmPose(angle);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setRightArmPose(EulerAngle angle) {
        getBukkitEntity().setRightArmPose(angle);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setLeftLegPose(EulerAngle angle) {
        getBukkitEntity().setLeftLegPose(angle);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setRightLegPose(EulerAngle angle) {
        getBukkitEntity().setRightLegPose(angle);
        metadataChanged = true;
        return this;
    }

    @Override
    public EulerAngle getHeadPose() {
        // Returns whatever the Bukkit view reports, so it also reflects changes made through the
        // view directly.
        return getBukkitEntity().getHeadPose();
    }

    @Override
    public EulerAngle getBodyPose() {
        return getBukkitEntity().getBodyPose();
    }

    @Override
    public EulerAngle getLeftArmPose() {
        return getBukkitEntity().getLeftArmPose();
    }

    @Override
    public EulerAngle getRightArmPose() {
        return getBukkitEntity().getRightArmPose();
    }

    @Override
    public EulerAngle getLeftLegPose() {
        return getBukkitEntity().getLeftLegPose();
    }

    @Override
    public EulerAngle getRightLegPose() {
        return getBukkitEntity().getRightLegPose();
    }

    @Override
    public FakeArmorStandEntityImpl setSmall(boolean flag) {
        // Setting the same boolean value again still raises metadataChanged.
        getBukkitEntity().setSmall(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setArms(boolean flag) {
        getBukkitEntity().setArms(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setBasePlate(boolean flag) {
        getBukkitEntity().setBasePlate(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeArmorStandEntityImpl setMarker(boolean flag) {
        getBukkitEntity().setMarker(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public boolean isSmall() {
        return getBukkitEntity().isSmall();
    }

    @Override
    public boolean hasArms() {
        return getBukkitEntity().hasArms();
    }

    @Override
    public boolean hasBasePlate() {
        return getBukkitEntity().hasBasePlate();
    }

    @Override
    public boolean hasMarker() {
        // The interface's hasMarker reads Bukkit's isMarker, which is the same flag that setMarker
        // writes.
        return getBukkitEntity().isMarker();
    }
}
