/*
 * Specializes the fake entity for an NMS EntityLiving, which adds a head yaw separate from body
 * yaw and sends the living-entity spawn packet instead of the generic one.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_11_R1.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // The parent sets position, body yaw and pitch; the location's yaw is then also copied
        // into head yaw so head and body face the same way.
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Written as-is into the NMS field aP and flagged as a position change.
        getNmsEntity().aP = yaw;

        this.positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The only constructor accepts an EntityLiving, so this cast holds for this class and its
        // subclasses.
        return (EntityLiving) nmsEntity;
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // Living entities need their own spawn packet, so this replaces the generic spawn packet
        // from the parent.
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
