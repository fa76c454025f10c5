/*
 * Gives a fake entity a living server entity, keeps head yaw in step with body yaw when it is
 * moved, and spawns it with the living-entity spawn packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_14_R1.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    /**
     * Requires an EntityLiving, and that is what lets getNmsEntity narrow nmsEntity to that type.
     */
    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // After the parent applies position and body rotation, the head yaw gets the same value,
        // so a location with yaw 90 leaves body and head both at 90.
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        getNmsEntity().aM = yaw; //head rotation
        positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // Living fakes use the living-entity spawn packet in place of the generic spawn wrapper.
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
