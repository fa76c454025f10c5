/*
 * Narrows the base fake entity to a wrapped living entity, adding head yaw and using the
 * living-entity spawn packet in place of the generic one.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_16_R2.EntityLiving;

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
        // Copies the location yaw into head yaw as well as body yaw, so head and body face the
        // same way after the move.
        setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        getNmsEntity().aC = yaw;
        positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity)super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        // The cast cannot fail, because the only constructor takes an EntityLiving.
        return (EntityLiving)nmsEntity;
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnLivingEntityPacket(this);
    }

}
