/*
 * Narrows the fake entity to an NMS living entity, adding head yaw and using a living-entity spawn
 * packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_13_R2.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {
    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Body yaw, pitch and position are set by the parent first, then the same yaw is copied
        // into the head yaw so head and body face the same way.
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Writes the NMS field aS and raises positionChanged so the change is seen as a position
        // update.
        getNmsEntity().aS = yaw;
        this.positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    /**
     * The cast cannot fail because the only constructor takes an EntityLiving.
     */
    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
