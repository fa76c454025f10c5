/*
 * Adds living-entity behaviour to the 1.8 fake entity: the head turns with the body on moves,
 * there is typed access to the Bukkit and NMS entity, and spawning uses a living-entity spawn
 * packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedSpawnLivingEntityPacket;

import net.minecraft.server.v1_8_R3.EntityLiving;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class FakeLivingEntityImpl extends FakeEntityImpl implements FakeLivingEntity {

	public FakeLivingEntityImpl(JavaPlugin plugin, FakeEntityType type, EntityLiving nmsEntity) {
		super(plugin, type, nmsEntity);
	}

	@Override
	public FakeEntityImpl setPositionAndRotation(Location location) {
		// After the base class applies the location, the head is turned to the same yaw, so a
		// moved entity does not keep looking its old way. Both steps mark the position as changed.
		super.setPositionAndRotation(location);
		setHeadYaw(location.getYaw());
		this.positionChanged = true;
		return this;
	}

	@Override
	public FakeLivingEntityImpl setHeadYaw(float yaw) {
		this.getNmsEntity().aK = yaw; // Head yaw
		this.positionChanged = true;
		return this;
	}

	/**
	 * These narrowing casts rely on the constructor taking an EntityLiving.
	 */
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
