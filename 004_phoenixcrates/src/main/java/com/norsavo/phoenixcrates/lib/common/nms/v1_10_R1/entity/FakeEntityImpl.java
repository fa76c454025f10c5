/*
 * Backs a client-side entity for this server version with a real server entity that holds its
 * position, rotation, flags and passengers. Each mutator writes to that entity and raises one or
 * more change flags (position, metadata, passenger, velocity). Other code reads these flags
 * through the has methods and clears them through the matching setters. The prepare methods wrap
 * the entity's current state in packets. setAudience compares the old and new viewer lists and
 * sends spawn bundles or destroy packets, but only while the entity is marked as being watched.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_10_R1.DataWatcher;
import net.minecraft.server.v1_10_R1.Entity;
import net.minecraft.server.v1_10_R1.Packet;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityHeadRotation;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

	protected final JavaPlugin plugin;
	protected final FakeEntityType type;
	protected final Entity nmsEntity;

	/**
	 * Both the viewer list and the lock that setAudience and getAudience hold; it is never
	 * replaced, only cleared and refilled.
	 */
	private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Gates packet sending in setAudience: while false, audience changes are recorded without
	 * telling any client.
	 */
	protected boolean beingWatched;
	protected boolean positionChanged, metadataChanged, passengerChanged, velocityChanged;
	/**
	 * Starts at 20.0 and is only stored and returned here.
	 */
	protected double renderDistance = 20.0D;
	/**
	 * Changed only through setDead, which FakeEntity does not declare.
	 */
	protected boolean dead;

	public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
		this.plugin = plugin;
		this.type = type;
		this.nmsEntity = nmsEntity;
	}

	public UUID getUniqueId() {
		return nmsEntity.getUniqueID();
	}

	public int getId() {
		return nmsEntity.getId();
	}

	public int getNetworkId() {
		return type.getNetworkId();
	}

	/**
	 * The world must be a CraftBukkit world, since it is cast to CraftWorld to reach the server
	 * world that takes the entity.
	 */
	@Override
	public void addToWorld(World world, CreatureSpawnEvent.SpawnReason creatureSpawnReason) {
		((CraftWorld) world).getHandle().addEntity(nmsEntity, creatureSpawnReason);
	}

	/**
	 * Pitch goes to the head pitch field and yaw to the body yaw; each of the three calls raises
	 * the position flag.
	 */
	@Override
	public FakeEntityImpl setPositionAndRotation(Location location) {
		setPosition(location.getX(), location.getY(), location.getZ());
		setBodyYaw(location.getYaw());
		setHeadPitch(location.getPitch());
		return this;
	}

	@Override
	public FakeEntityImpl setPosition(double x, double y, double z) {
		nmsEntity.setPosition(x, y, z);
		this.positionChanged = true;
		return this;
	}

	public FakeEntityImpl setBodyYaw(float yaw) {
		this.nmsEntity.yaw = yaw;
		this.positionChanged = true;
		return this;
	}

	@Override
	public FakeEntityImpl setHeadPitch(float pitch) {
		this.nmsEntity.pitch = pitch;
		this.positionChanged = true;
		return this;
	}

	@Override
	public FakeEntityImpl setInvisible(boolean flag) {
		this.nmsEntity.setInvisible(flag);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeEntityImpl setCustomNameVisible(boolean flag) {
		this.nmsEntity.setCustomNameVisible(flag);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeEntityImpl setCustomName(String name) {
		this.nmsEntity.setCustomName(name);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeEntityImpl setPassenger(FakeEntity other) {
		// Existing passengers are dropped first, and the flag is raised only if there were any. So
		// setPassenger(null) detaches a rider and marks the change, while on an entity without
		// riders it changes nothing.
		if(this.getNmsEntity().passengers.size() > 0) {
			this.getNmsEntity().passengers.clear();
			passengerChanged = true;
		}
		if(other == null) return this;

		// The passenger must be this implementation, because its underlying server entity is what
		// gets added to the passenger list.
		Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
		FakeEntityImpl casted = (FakeEntityImpl) other;

		this.getNmsEntity().passengers.clear();
		this.getNmsEntity().passengers.add(casted.getNmsEntity());
		passengerChanged = true;
		return this;
	}

	@Override
	public FakeEntityImpl setVelocity(Vector vector) {
		// The velocity is only stored in the motion fields; clients see it once a velocity packet
		// built from this entity is sent.
		nmsEntity.motX = vector.getX();
		nmsEntity.motY = vector.getY();
		nmsEntity.motZ = vector.getZ();
		velocityChanged = true;
		return this;
	}

	@Override
	public FakeEntity setPose(Pose pose) {
		// Poses are not supported here, so this does nothing.
		return this;
	}

	@Override
	public FakeEntityImpl setGravity(boolean flag) {
		// The server entity stores the inverse, so setGravity(true) clears its no-gravity flag and
		// hasGravity negates it back.
		this.getNmsEntity().setNoGravity(!flag);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeEntity setSilent(boolean silent) {
		this.getNmsEntity().setSilent(silent);
		this.metadataChanged = true;
		return this;
	}

	@Override
	public FakeEntity setOnGround(boolean onGround) {
		// Raises both the metadata and the position flags, so either kind of update will carry the
		// new ground state.
		this.getNmsEntity().onGround = onGround;
		this.metadataChanged = true;
		this.positionChanged = true;
		return this;
	}

	@Override
	public boolean hasGravity() {
		return !this.getNmsEntity().isNoGravity();
	}

	@Override
	public Location getLocation() {
		return nmsEntity.getBukkitEntity().getLocation();
	}

	@Override
	public boolean isVehicle() {
		return nmsEntity.isVehicle();
	}

	@Override
	public FakeArmorStandEntityImpl asArmorStand() {
		Validate.isTrue(this instanceof FakeArmorStandEntityImpl, "This entity is not an armorstand");
		return (FakeArmorStandEntityImpl) this;
	}

	@Override
	public FakeLivingEntityImpl asLivingEntity() {
		Validate.isTrue(this instanceof FakeLivingEntityImpl, "This entity is not a living entity");
		return (FakeLivingEntityImpl) this;
	}

	@Override
	public FakeEquipableEntityImpl asEquipableEntity() {
		Validate.isTrue(this instanceof FakeLivingEntityImpl, "This entity is not a living entity");
		return (FakeEquipableEntityImpl) this;
	}

	@Override
	public org.bukkit.entity.Entity getBukkitEntity() {
		return nmsEntity.getBukkitEntity();
	}

	public DataWatcher getDataWatcher() {
		return nmsEntity.getDataWatcher();
	}

	@Override
	public FakePacket prepareSpawnPacket() {
	    return new WrappedSpawnEntityPacket(this);
	}

	@Override
	public FakePacket prepareMetadataPacket() {
	    return new WrappedEntityMetadataPacket(this, true);
	}

	@Override
	public FakePacket prepareTeleportPacket() {
	    FakePacketsBundle bundle = new FakePacketsBundle();
	    // Returns the teleport packet together with a head rotation packet, so the head turns
	    // along with the move. The head packet is built inside getPacket, which reads the head
	    // rotation whenever that method is called rather than when the bundle is made.
	    bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
			@Override
			public Packet<?> getPacket() {
				// Maps degrees onto 256 steps: 90 gives 64, and 270 gives 192, which the byte cast
				// stores as -64, the same step modulo 256.
				byte xRot = (byte) ((int) (FakeEntityImpl.this.getNmsEntity().getHeadRotation() * 256.0F / 360.0F));
				return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), xRot);
			}
		});
	    return bundle;
	}

	@Override
	public FakePacket prepareDestroyPacket() {
	    return new WrappedEntityDestroyPacket(this);
	}

	@Override
	public FakePacket prepareSetPassengersPacket() {
	    return new WrappedEntitySetPassengersPacket(this);
	}

	@Override
	public FakePacket prepareVelocityPacket() {
	    return new WrappedEntityVelocityPacket(this);
	}

	@Override
	public FakePacket prepareEventPacket(byte event) {
		return new WrappedEntityEventPacket(this, event);
	}

	/**
	 * Always reports no change, matching setEquipmentChanged, which stores nothing.
	 */
	@Override
	public boolean hasEquipmentChanged() {
		return false;
	}

	@Override
	public void setEquipmentChanged(boolean value) {
		// Non-existent equipment change detector for v1_10_R1
	}

	@Override
	public boolean hasMetadataChanged() {
		return metadataChanged;
	}

	@Override
	public boolean hasPositionChanged() {
		return positionChanged;
	}

	@Override
	public boolean hasPassengerChanged() {
		return passengerChanged;
	}

	@Override
	public boolean hasVelocityChanged() {
		return velocityChanged;
	}

	@Override
	public void setAudience(List<Player> newAudience) {
		synchronized(audience) {
			if(isBeingWatched()) {
				// Built lazily, so when no player joins no bundle is prepared; one bundle is then
				// reused for every new viewer. For example, with old [A, B] and new [B, C], only C
				// gets the bundle, only A gets a destroy packet, and B gets nothing.
				FakePacket cachedPacket = null;
				for(Player player : newAudience) {
					if(!audience.contains(player)) { // If player isn't in the old audience, it means that has a new recipient to this packet and must receive it
						if(cachedPacket == null) cachedPacket = prepareBundlePacket();
						cachedPacket.sendPacket(player);
					}
				}

				// Reset so that the leaving players get a destroy packet and not the spawn bundle
				// left from the loop above.
				cachedPacket = null;
				for(Player player : audience) {
					if(!newAudience.contains(player)) { // If player is in the old audience, but isn't in the new audience, it means that should destroy the entity at client side
						if(cachedPacket == null) cachedPacket = prepareDestroyPacket();
						cachedPacket.sendPacket(player);
					}
				}
			}

			// The contents are replaced instead of assigning the new list, which keeps the
			// synchronized wrapper and its lock the same object.
			audience.clear();
			audience.addAll(newAudience);
		}
	}
	
	@Override
	public List<Player> getAudience() {
		// Returns the synchronized list itself, not a copy, and the lock is released on return;
		// callers that iterate it must synchronize on it themselves, as
		// Collections.synchronizedList requires.
		synchronized(audience) {
			return audience;
		}
	}

	@Override
	public JavaPlugin getPlugin() {
		return plugin;
	}

	@Override
	public FakeEntityType getType() {
		return type;
	}

	public Entity getNmsEntity() {
		return nmsEntity;
	}

	@Override
	public boolean isBeingWatched() {
		return beingWatched;
	}

	@Override
	public double getRenderDistance() {
		return renderDistance;
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public void setBeingWatched(boolean beingWatched) {
		this.beingWatched = beingWatched;
	}

	/**
	 * The mutators above only ever set change flags to true, so these setters are the only way the
	 * flags return to false.
	 */
	@Override
	public void setPositionChanged(boolean positionChanged) {
		this.positionChanged = positionChanged;
	}

	@Override
	public void setMetadataChanged(boolean metadataChanged) {
		this.metadataChanged = metadataChanged;
	}

	@Override
	public void setPassengerChanged(boolean passengerChanged) {
		this.passengerChanged = passengerChanged;
	}

	@Override
	public void setVelocityChanged(boolean velocityChanged) {
		this.velocityChanged = velocityChanged;
	}

	@Override
	public void setRenderDistance(double renderDistance) {
		this.renderDistance = renderDistance;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}

}
