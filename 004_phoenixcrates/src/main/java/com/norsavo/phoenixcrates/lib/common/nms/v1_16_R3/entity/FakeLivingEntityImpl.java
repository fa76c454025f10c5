/*
 * Adds living-entity behavior to the fake entity base: head yaw, typed access to the NMS and
 * Bukkit entities, and a spawn packet for living entities. Position and head updates raise
 * positionChanged so the change can be sent later.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_16_R3.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {
    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        // Head yaw is copied from the same location, so a location with yaw 90 turns both body and
        // head to 90.
        this.setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Writes the yaw straight into the entity's aC field and raises positionChanged, so a head
        // turn alone also counts as a position change.
        this.getNmsEntity().aC = yaw;
        positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast holds because the constructor only accepts EntityLiving.
        return (EntityLiving) this.nmsEntity;
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // A new packet is built on each call and reads the entity's state at that moment.
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
