/*
 * Wraps a living NMS entity as a fake entity, adding head yaw to the base handling of position,
 * rotation and metadata. Setters flag the position as changed and return this, so they chain.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

    public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
        super(plugin, type, nmsEntity);
    }

    /**
     * Calls the base update for position, body yaw and pitch, then sets head yaw from the same
     * location yaw so head and body stay aligned.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        super.setPositionAndRotation(location);
        setHeadYaw(location.getYaw());
        return this;
    }

    @Override
    public FakeLivingEntityImpl setHeadYaw(float headYaw) {
        getNmsEntity().n(headYaw);
        this.positionChanged = true;
        return this;
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    /**
     * The cast cannot fail, since the only constructor takes an EntityLiving.
     */
    @Override
    public EntityLiving getNmsEntity() {
        return (EntityLiving) nmsEntity;
    }

}
