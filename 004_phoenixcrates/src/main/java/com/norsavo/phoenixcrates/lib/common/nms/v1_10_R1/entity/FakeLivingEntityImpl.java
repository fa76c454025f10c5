package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_10_R1.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Fake entity backed by an NMS EntityLiving, which the constructor requires. That is why the casts
 * in getNmsEntity and getBukkitEntity hold.
 */
public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Sets the position and rotation of the fake entity, including its head yaw.
     *
     * @param location The location to set the fake entity to
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        // Living entities keep a head rotation separate from their body. Without this the head
        // would keep its old facing while the body turns.
        setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    /**
     * Sets the head yaw of the fake entity
     *
     * @param yaw The yaw to set
     * @return the fake entity (method chaining)
     */
    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // The value is stored on the NMS entity only. Viewers see it after the next position or
        // spawn packet.
        getNmsEntity().aQ = yaw;
        positionChanged = true;
        return this;
    }

    /**
     * Gets the Bukkit entity of the fake entity
     *
     * @return the Bukkit entity
     */
    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    /**
     * Gets the NMS entity of the fake entity
     *
     * @return the NMS entity
     */
    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }

    /**
     * Prepares the spawn packet for the fake entity.
     *
     * @return the wrapped spawn entity packet.
     */
    @Override
    public FakePacket prepareSpawnPacket() {
        // Built from the entity's current state. Create it after position and rotation are set.
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
