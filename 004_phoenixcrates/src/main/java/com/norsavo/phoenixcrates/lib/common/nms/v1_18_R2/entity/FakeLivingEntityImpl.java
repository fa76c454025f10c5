/*
 * Living variant of the fake entity: it narrows the wrapped object to EntityLiving, gives the head
 * the same yaw as the body on setPositionAndRotation, and uses the living spawn packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {
    /**
     * Accepts only EntityLiving, which keeps the cast in getNmsEntity valid.
     */
    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        // Uses the location's yaw for both head and body, so both face the same way after this
        // call.
        setHeadYaw(location.getYaw());

        positionChanged = true;
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float yaw) {
        // Writes the aZ field directly rather than through a setter, then marks position dirty.
        getNmsEntity().aZ = yaw;
        positionChanged = true;
        return this;
    }

    @Override
    public org.bukkit.entity.LivingEntity getBukkitEntity() {
        return (org.bukkit.entity.LivingEntity) super.getBukkitEntity();
    }

    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // Replaces the base spawn packet with the living-entity spawn packet.
        return new WrappedSpawnLivingEntityPacket(this);
    }
}
