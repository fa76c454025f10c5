/*
 * Narrows the wrapped entity to an NMS living entity and adds head yaw, which the base class never
 * sets. setPositionAndRotation runs the base version and then also copies the location's yaw into
 * head yaw, so head and body face the same way. Spawning uses a living-entity spawn packet instead
 * of the generic one.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving entity) {
        super(plugin, type, entity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Head yaw is separate from body yaw; prepareTeleportPacket reads it when building the
        // head-rotation packet.
        getNmsEntity().setHeadRotation(yaw);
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
