/*
 * Narrows the fake entity to an NMS living entity. It adds a head yaw that is set separately from
 * body yaw and spawns through the living-entity spawn packet. Every constructor in this hierarchy
 * passes an EntityLiving or one of its subtypes, which keeps the cast in getNmsEntity valid.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_15_R1.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * After the base class sets position, body yaw and pitch, the head is turned to the same yaw
     * as the body.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        this.setHeadYaw(location.getYaw());
        this.positionChanged = true;
        return this;
    }

    /**
     * Only writes the head field and raises positionChanged; the head-rotation packet in
     * prepareTeleportPacket reads it when built.
     */
    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // head rotation field of the living entity
        this.getNmsEntity().aK = yaw;
        this.positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) this.nmsEntity;
    }

    /**
     * Replaces the base spawn wrapper with the living-entity one.
     */
    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
