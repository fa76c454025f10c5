/*
 * Adds living-entity behaviour to a fake entity: the head yaw follows the body yaw when the entity
 * is moved, the Bukkit and server entity getters return living types, and spawning uses the
 * living-entity spawn packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_16_R1.EntityLiving;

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
        // Copies the location's yaw to the head as well, so the head turns with the body.
        this.setHeadYaw(location.getYaw());
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Writes the yaw to the server entity's aJ field and raises positionChanged, the same flag
        // a move raises.
        getNmsEntity().aJ = yaw;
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
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
