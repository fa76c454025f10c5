/*
 * Narrows the fake entity base to a living NMS entity. When the entity is repositioned, its head
 * yaw follows the body yaw. The getters return living types, and spawning uses the living-entity
 * spawn packet instead of the generic one.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_12_R1.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Runs the base move first, then copies the location's yaw into the head yaw, so a later spawn
     * or teleport also turns the head.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Stores the yaw directly in the NMS field aP and marks the position dirty, so it goes out
        // with the next position update.
        getNmsEntity().aP = yaw;
        positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast holds because the only constructor accepts an EntityLiving.
        return (EntityLiving) nmsEntity;
    }
    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
