package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Client-side entity driven by packets. Setters return the entity for chaining. The changed-state
 * flags record which kinds of update still need to be sent to the audience.
 */
public interface FakeEntity {

	/**
	 * This is the type of this entity
	 * - This value holds the network ID (the entity version on the client-side server)
	 * 
	 * @return FakeEntityType - the type of the entity
	 */
	FakeEntityType getType();
	
	/**
	 * This is the unique ID of the entity
	 * 
	 * @return UUID - unique ID of the entity
	 */
	UUID getUniqueId();
	
	/**
	 * This is the ID of the entity
	 */
	int getId();
	
	/**
	 * This value holds the network ID (the entity version on the client-side server)
	 * 
	 * @return int - the network ID of the entity type
	 */
	int getNetworkId();

	/**
	 * This method is responsible for adding the entity to the world
	 * 
	 * @param world - the world to add the entity
	 * @param creatureSpawnReason - the reason for the entity spawn (API/Bukkit)
	 */
	void addToWorld(World world, CreatureSpawnEvent.SpawnReason creatureSpawnReason);

	/**
	 * Updates the entity position and rotation to the specified location
	 * 
	 * @param location - the location to be updated
	 */
	FakeEntity setPositionAndRotation(Location location);

	/**
	 * Updates the entity position to the specified coordinates
	 * 
	 * @param x - the x coordinate
	 * @param y - the y coordinate
	 * @param z - the z coordinate
	 */
	FakeEntity setPosition(double x, double y, double z);

	/**
	 * Updates the entity rotation to the specified yaw (horizontal rotation)
	 * 
	 * @param yaw - the yaw to be set
	 */
	FakeEntity setBodyYaw(float yaw);

	/**
	 * Updates the entity rotation to the specified pitch (vertical rotation)
	 * 
	 * @param pitch - the pitch to be set
	 */
	FakeEntity setHeadPitch(float pitch);

	/**
	 * Updates the entity invisibility to |flag|.
	 * 
	 * @param flag - the flag to enable or disable invisibility
	 */
	FakeEntity setInvisible(boolean flag);

	/**
	 * Updates the entity custom name visibility to |flag|.
	 * 
	 * @param flag - the flag to enable or disable custom name visibility
	 */
	FakeEntity setCustomNameVisible(boolean flag);

	/**
	 * Updates the entity custom name to |name|.
	 * 
	 * @param name - the custom name to be set
	 */
	FakeEntity setCustomName(String name);

	/**
	 * Updates the entity passenger to |other|.
	 * 
	 * @param other - the passenger to be set
	 */
	FakeEntity setPassenger(FakeEntity other);

	/**
	 * Updates the entity velocity to |vector|.
	 * 
	 * @param vector - the velocity to be set
	 */
	FakeEntity setVelocity(Vector vector);

	/**
	 * Updates the entity pose to |poseType|.
	 * 
	 * @param poseType - the pose to be set
	 */
	FakeEntity setPose(Pose poseType);

	/**
	 * Updates the entity gravity to |flag|.
	 * - This will make the entity ignore the gravity.
	 * 
	 * @param flag - the flag to enable or disable gravity
	 */
	FakeEntity setGravity(boolean flag);

	/**
	 * Updates the entity silent to |flag|.
	 * - This will make the entity silent (no sounds)
	 * 
	 * @param silent - the flag to enable or disable silent
	 */
	default FakeEntity setSilent(boolean silent) {
		// Implementations that support silence override this. Otherwise callers get a
		// NotImplementedException.
		throw new NotImplementedException("Still not implemented on this version");
	}

	/**
	 * This method is responsible for ticking the entity.
	 */
	default FakeEntity tick() {
		// Same contract as setSilent. Only implementations that override this can be ticked.
		throw new NotImplementedException("Still not implemented on this version");
	}

	/**
	 * This method is responsible for updating the entity onGround state.
	 * - This method will force the entity to be on the ground or not.
	 * - This method will not change the entity's velocity.
	 * 
	 * @param onGround - the flag to set on the ground state
	 */
	default FakeEntity setOnGround(boolean onGround) {
		// Same contract as setSilent. Unsupported implementations throw instead of ignoring the
		// call.
		throw new NotImplementedException("Still not implemented on this version");
	}

	/**
	 * This method is responsible for checking if the entity has gravity.
	 * 
	 * @return boolean - the flag indicating if the entity has gravity
	 */
	boolean hasGravity();

	/**
	 * This method returns the entity location
	 * 
	 * @return Location - the entity location
	 */
	Location getLocation();

	/**
	 * This method is responsible for checking if the entity is a vehicle
	 * 
	 * @return boolean - the flag indicating if the entity is a vehicle
	 */
	boolean isVehicle();

	/**
	 * Casts the entity to an armor stand if it is an instance of FakeArmorStandEntity
	 * 
	 * @return FakeArmorStandEntity - the entity as an armor stand
	 */
	default FakeArmorStandEntity asArmorStand() {
		// Validate.isTrue throws IllegalArgumentException with this message, so a wrong cast fails
		// before the ClassCastException.
		Validate.isTrue(this instanceof FakeArmorStandEntity, "This entity is not an armorstand");
		return (FakeArmorStandEntity) this;
	}

	/**
	 * Casts the entity to a frog if it is an instance of FakeFrogEntity
	 *
	 * @return FakeFrogEntity - the entity as a frog
	 */
	default FakeFrogEntity asFrog() {
		// Same check-then-cast pattern as asArmorStand.
		Validate.isTrue(this instanceof FakeFrogEntity, "This entity is not a frog");
		return (FakeFrogEntity) this;
	}

	/**
	 * Casts the entity to a living entity if it is an instance of FakeLivingEntity
	 * 
	 * @return FakeLivingEntity - the entity as a living entity
	 */
	default FakeLivingEntity asLivingEntity() {
		// Same check-then-cast pattern as asArmorStand.
		Validate.isTrue(this instanceof FakeLivingEntity, "This entity is not a living entity");
		return (FakeLivingEntity) this;
	}

	/**
	 * Casts the entity to an equipable entity if it is an instance of FakeEquipableEntity
	 * 
	 * @return FakeEquipableEntity - the entity as an equipable entity
	 */
	default FakeEquipableEntity asEquipableEntity() {
		// Same check-then-cast pattern as asArmorStand.
		Validate.isTrue(this instanceof FakeEquipableEntity, "This entity is not a equipable entity");
		return (FakeEquipableEntity) this;
	}

	/**
	 * This packet will force the client to spawn the entity with the specified location and type
	 * 
	 * @return FakePacket - the packet to spawn the entity
	 */
	FakePacket prepareSpawnPacket();

	/**
	 * This packet will update the entity metadata, so the client can
	 * update the entity metadata.
	 * 
	 * @return FakePacket - the packet to update the entity metadata
	 */
	FakePacket prepareMetadataPacket();

	/**
	 * This packet will update the entity position and rotation
	 * 
	 * @return FakePacket - the packet to update the entity position and rotation
	 */
	FakePacket prepareTeleportPacket();

	/**
	 * This packet destroys an entity
	 * 
	 * @return FakePacket - the packet to destroy the entity
	 */
	FakePacket prepareDestroyPacket();

	/**
	 * This packet will update the entity passengers
	 * 
	 * @return FakePacket - the packet to update the entity passengers
	 */
	FakePacket prepareSetPassengersPacket();

	/**
	 * This packet will update the entity velocity
	 * 
	 * @return FakePacket - the packet to update the entity velocity
	 */
	FakePacket prepareVelocityPacket();

	/**
	 * This packet will be sent to the client to show an animation in the entity
	 * 
	 * @param eventType - the event type ID to be sent (this is used on the client-side)
	 * 
	 * @return FakePacket - the packet to send the entity event
	 */
	FakePacket prepareEventPacket(byte eventType);

	/**
	 * This method returns the players watching this entity
	 * 
	 * @return List<Player> - the audience
	 */
	List<Player> getAudience();

	/**
	 * This method is responsible for updating the audience of the entity,
	 * the values that are not in the new audience will be removed and the values
	 * that are not in the old audience will be added.
	 * 
	 * @param newAudience - the new audience trying to watch this entity
	 */
	void setAudience(List<Player> newAudience);

	/**
	 * This method is responsible for updating the metadata changed state for the entity
	 * 
	 * @param flag - the flag to set the metadata changed state
	 */
	void setMetadataChanged(boolean flag);

	/**
	 * This method is responsible for updating the equipment changed state for the entity
	 * 
	 * @param flag - the flag to set the equipment changed state
	 */
	void setEquipmentChanged(boolean flag);

	/**
	 * This method is responsible for updating the position changed state for the entity
	 * 
	 * @param flag - the flag to set the position changed state
	 */
	void setPositionChanged(boolean flag);

	/**
	 * This method is responsible for updating the passenger changed state for the entity
	 * 
	 * @param flag - the flag to set the passenger changed state
	 */
	void setPassengerChanged(boolean flag);

	/**
	 * This method is responsible for updating the velocity changed state for the entity
	 * 
	 * @param flag - the flag to set the velocity changed state
	 */
	void setVelocityChanged(boolean flag);

	/**
	 * This method is responsible for checking if the metadata has been changed
	 * 
	 * @return boolean - the flag indicating if the metadata has been changed
	 */
	boolean hasMetadataChanged();

	/**
	 * This method is responsible for checking if the equipment has been changed
	 * 
	 * @return boolean - the flag indicating if the equipment has been changed
	 */
	boolean hasEquipmentChanged();

	/**
	 * This method is responsible for checking if the position has been changed
	 * 
	 * @return boolean - the flag indicating if the position has been changed
	 */
	boolean hasPositionChanged();

	/**
	 * This method is responsible for checking if the passenger has been changed
	 * 
	 * @return boolean - the flag indicating if the passenger has been changed
	 */
	boolean hasPassengerChanged();

	/**
	 * This method is responsible for checking if the velocity has been changed
	 * 
	 * @return boolean - the flag indicating if the velocity has been changed
	 */
	boolean hasVelocityChanged();

	/**
	 * This method is responsible for checking if the entity is being watched
	 * 
	 * @return boolean - the flag indicating if the entity is being
	 *                     watched
	 */
	boolean isBeingWatched();

	/**
	 * This method is responsible for updating the being watched state
	 * 
	 * @param flag - the flag to set the being watched state
	 */
	void setBeingWatched(boolean flag);

	/**
	 * This method is responsible for updating the render distance
	 * 
	 * @param renderDistance - the new render distance
	 */
	void setRenderDistance(double renderDistance);

	/**
	 * This method is responsible for retrieving the render distance of the entity
	 * 
	 * @return double - the render distance of the entity
	 */
	double getRenderDistance();

	/**
	 * This method is responsible for checking if the entity should be destroyed
	 * 
	 * @return boolean - the flag indicating if the entity should be destroyed
	 */
	boolean isDead();

	/**
	 * This is the plugin that is using this library.
	 * 
	 * @return JavaPlugin - the plugin that is using this library
	 */
	JavaPlugin getPlugin();

	/**
	 * This is the bukkit entity instance that is being used by this FakeEntity.
	 * 
	 * @return Entity - the bukkit entity instance that is being used by this FakeEntity
	 */
	Entity getBukkitEntity();

	/**
	 * This method is responsible for retrieving the entity world from the bukkit entity.
	 * 
	 * @return World - the entity world
	 */
	default World getWorld() {
		// Depends on getBukkitEntity returning a live entity. A null there throws here.
		return getBukkitEntity().getWorld();
	}

	/**
	 * This method is responsible for preparing a bundle of packets that can be sent
	 * to enable an entity to be visible to the player.
	 * 
	 * @return FakePacketsBundle - the bundle of packets, containing the spawn packet,
	 *                            metadata packet, equipment packet, set passengers packet
	 *                            and velocity packet.
	 */
	default FakePacketsBundle prepareBundlePacket() {
		// Order matters. The spawn packet goes first so every later packet addresses an entity the
		// client already has.
		FakePacketsBundle bundle = new FakePacketsBundle();

		bundle.addPacket(prepareSpawnPacket());
		bundle.addPacket(prepareMetadataPacket());
		// Only equipable entities add an equipment packet. Others send no equipment state.
		if(this instanceof FakeEquipableEntity) {
			bundle.addPacket(((FakeEquipableEntity) this).prepareEquipmentPacket());
		}
		// The passengers packet is sent only when the entity currently carries passengers.
		if(isVehicle()) {
			bundle.addPacket(prepareSetPassengersPacket());
		}
		// Velocity is always sent last, even when it is zero.
		bundle.addPacket(prepareVelocityPacket());
		return bundle;
	}

	/**
	 * This method is responsible for updating the audience of the entity,
	 * the values that are not in the new audience will be removed and the values
	 * that are not in the old audience will be added.
	 * 
	 * @param newAudience - the new audience trying to watch this entity
	 */
	default void setAudience(Player... newAudience) {
		// Arrays.asList gives a fixed-size view of the varargs array. Implementations must not add
		// to or remove from the list they receive.
		setAudience(Arrays.asList(newAudience));
	}

}
