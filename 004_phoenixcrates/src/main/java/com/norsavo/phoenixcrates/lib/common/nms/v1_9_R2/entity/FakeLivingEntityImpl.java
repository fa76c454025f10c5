/*
 * Specializes the base wrapper for living server entities. It narrows getNmsEntity and
 * getBukkitEntity to living types, keeps the head yaw in step with the body yaw when a full
 * location is set, and spawns the entity through the living-entity spawn packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_9_R2.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }
    
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // The base call sets the body yaw and head pitch; the head yaw then takes the same yaw, so
        // the head faces the way the body does.
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // aO holds the head yaw in this server version
        getNmsEntity().aO = yaw;
        positionChanged = true;
        return this;
    }
    
    @Override
    public LivingEntity getBukkitEntity(){
        // The cast holds because the only constructor requires an EntityLiving, so the Bukkit side
        // is a living entity too.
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
