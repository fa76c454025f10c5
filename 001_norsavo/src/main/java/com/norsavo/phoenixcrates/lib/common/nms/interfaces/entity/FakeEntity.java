package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.packets.FakePacketsBundle;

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
 * Represents a fake entity that can be spawned in the world or displayed to players.
 * Provides methods for managing entity properties, attributes, and behavior.
 */
public interface FakeEntity {

    /**
     * Gets the type of the fake entity.
     *
     * @return The FakeEntityType of the entity.
     */
    FakeEntityType getType();

    /**
     * Gets the unique identifier of the fake entity.
     *
     * @return The UUID of the entity.
     */
    UUID getUniqueId();

    /**
     * Gets the entity ID of the fake entity.
     *
     * @return The entity ID.
     */
    int getId();

    int getNetworkId();

    /**
     * Adds the fake entity to the specified world.
     * The entity will be spawned in the world with the specified spawn reason.
     *
     * @param world       The world to add the entity to.
     * @param spawnReason The reason for spawning the entity.
     */
    void addToWorld(World world, CreatureSpawnEvent.SpawnReason spawnReason);

    /**
     * Sets the position and rotation of the fake entity in the world.
     *
     * @param location The location to set the entity to.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setPositionAndRotation(Location location);

    /**
     * Sets the position of the fake entity in the world.
     *
     * @param x The x-coordinate of the position.
     * @param y The y-coordinate of the position.
     * @param z The z-coordinate of the position.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setPosition(double x, double y, double z);

    /**
     * Sets the yaw (horizontal rotation) of the fake entity's body.
     *
     * @param yaw The yaw value to set.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setBodyYaw(float yaw);

    /**
     * Sets the pitch (vertical rotation) of the fake entity's head.
     *
     * @param pitch The pitch value to set.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setHeadPitch(float pitch);

    /**
     * Sets whether the fake entity is invisible.
     *
     * @param invisible true to make the entity invisible, false to make it visible.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setInvisible(boolean invisible);

    /**
     * Sets the visibility of the fake entity's custom name.
     *
     * @param visible true to make the custom name visible, false to hide it.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setCustomNameVisible(boolean visible);

    /**
     * Sets the custom name of the fake entity.
     *
     * @param customName The custom name to set.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setCustomName(String customName);

    /**
     * Sets a passenger for the fake entity.
     *
     * @param passenger The passenger to set.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setPassenger(FakeEntity passenger);

    /**
     * Sets the velocity of the fake entity.
     *
     * @param velocity The velocity to set.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setVelocity(Vector velocity);

    /**
     * Sets whether the fake entity is affected by gravity.
     *
     * @param gravity true to enable gravity, false to disable it.
     * @return The updated FakeEntity instance.
     */
    FakeEntity setGravity(boolean gravity);

    /**
     * Sets whether the fake entity is silent.
     *
     * @param silent true to make the entity silent, false to enable sounds.
     * @return The updated FakeEntity instance.
     * @throws NotImplementedException If the method is not implemented on the current version.
     */
    default FakeEntity setSilent(boolean silent) {
        // Every version-specific class that does not override this throws an unchecked
        // NotImplementedException when it is called, so a chained setter call can end here.
        // Callers that treat silence as optional must catch it.
        throw new NotImplementedException("Still not implemented on this version");
    }

    /**
     * Checks if the fake entity is affected by gravity.
     *
     * @return true if gravity is enabled, false otherwise.
     */
    boolean hasGravity();

    /**
     * Gets the current position of the fake entity in the world.
     *
     * @return The entity's location.
     */
    Location getLocation();

    /**
     * Checks if the fake entity is a vehicle.
     *
     * @return true if the entity is a vehicle, false otherwise.
     */
    boolean isVehicle();

    /**
     * Method to handle ArmorStand specific methods.
     *
     * @return The current entity as an ArmorStand.
     * @throws IllegalArgumentException if the entity is not an ArmorStand.
     */
    default FakeArmorStandEntity asArmorStand() {
        // Validate.isTrue throws IllegalArgumentException with this message when the check fails.
        // The cast below therefore never fails with a bare ClassCastException.
        Validate.isTrue(this instanceof FakeArmorStandEntity, "This entity is not an armorstand");
        return (FakeArmorStandEntity) this;
    }

    /**
     * Method to handle LivingEntity specific methods.
     *
     * @return The current entity as a FakeLivingEntity.
     * @throws IllegalArgumentException if the entity is not a LivingEntity.
     */
    default FakeLivingEntity asLivingEntity() {
        // Same guard-then-cast rule as asArmorStand, for living entities.
        Validate.isTrue(this instanceof FakeLivingEntity, "This entity is not a living entity");
        return (FakeLivingEntity) this;
    }

    /**
     * Method to handle EquipableEntity specific methods.
     *
     * @return The current entity as a FakeEquipableEntity.
     * @throws IllegalArgumentException if the entity is not an equipable entity.
     */
    default FakeEquipableEntity asEquipableEntity() {
        // Same guard-then-cast rule, for entities that can hold equipment.
        Validate.isTrue(this instanceof FakeEquipableEntity, "This entity is not a equipable entity");
        return (FakeEquipableEntity) this;
    }

    /**
     * Prepares a bundle with the packets needed to show the entity: spawn, metadata,
     * equipment (for equipable entities), passengers (for vehicles) and velocity.
     *
     * @return The FakePacketsBundle to create the entity.
     */
    default FakePacketsBundle prepareBundlePacket() {
        // The spawn packet goes in first so every later packet in the bundle refers to an entity
        // the client has already been told about. Moving it down would send metadata or velocity
        // for an entity the client does not know yet.
        FakePacketsBundle packet = new FakePacketsBundle();
        packet.addPacket(prepareSpawnPacket());
        packet.addPacket(prepareMetadataPacket());
        // Only equipable entities get an equipment packet. For every other type the bundle has no
        // equipment entry.
        if (this instanceof FakeEquipableEntity) {
            packet.addPacket(((FakeEquipableEntity) this).prepareEquipmentPacket());
        }
        // The passenger packet is added only when isVehicle() is true at the moment the bundle is
        // built.
        if (isVehicle()) {
            packet.addPacket(prepareSetPassengersPacket());
        }
        // Velocity is always added and always last, even when nothing has changed it.
        packet.addPacket(prepareVelocityPacket());
        return packet;
    }

    /**
     * Prepares a packet to spawn the entity on the client side.
     *
     * @return The FakePacket to spawn the entity.
     */
    FakePacket prepareSpawnPacket();

    /**
     * Prepares a packet to update the metadata of the fake entity.
     * Metadata is a set of properties that define the behavior, appearance, and other attributes
     * of the entity on the client side.
     *
     * @return The FakePacket to update metadata.
     */
    FakePacket prepareMetadataPacket();

    /**
     * Prepares a packet to teleport the fake entity to a specific location.
     *
     * @return The FakePacket to teleport the entity.
     */
    FakePacket prepareTeleportPacket();

    /**
     * Prepares a packet to destroy the fake entity.
     * This will despawn the entity on client-side making it unable to be seen by the players.
     *
     * @return The FakePacket to destroy the entity.
     */
    FakePacket prepareDestroyPacket();

    /**
     * Prepares a packet to set the passengers of the fake entity.
     *
     * @return The FakePacket to set passengers.
     */
    FakePacket prepareSetPassengersPacket();

    /**
     * Prepares a packet to set the velocity of the fake entity.
     *
     * @return The FakePacket to set velocity.
     */
    FakePacket prepareVelocityPacket();

    /**
     * Prepares a packet for an event with the specified ID.
     *
     * @param id The ID of the event.
     * @return The FakePacket for the event.
     */
    FakePacket prepareEventPacket(byte id);

    /**
     * Gets the audience (list of players) that can see the fake entity.
     *
     * @return The list of players in the audience.
     */
    List<Player> getAudience();

    /**
     * Sets the audience (list of players) that can see the fake entity.
     *
     * @param players The list of players to set as the audience.
     */
    void setAudience(List<Player> players);

    /**
     * Sets whether the metadata of the fake entity has changed.
     *
     * @param metadataChanged true if the metadata has changed, false otherwise.
     */
    void setMetadataChanged(boolean metadataChanged);

    /**
     * Sets whether the equipment of the fake entity has changed.
     *
     * @param hasChanged true if the equipment has changed, false otherwise.
     */
    void setEquipmentChanged(boolean hasChanged);

    /**
     * Sets whether the position of the fake entity has changed.
     *
     * @param hasChanged true if the position has changed, false otherwise.
     */
    void setPositionChanged(boolean hasChanged);

    /**
     * Sets whether the passengers of the fake entity has changed.
     *
     * @param hasChanged true if the passengers have changed, false otherwise.
     */
    void setPassengerChanged(boolean hasChanged);

    /**
     * Sets whether the velocity of the fake entity has changed.
     *
     * @param hasChanged true if the velocity has changed, false otherwise.
     */
    void setVelocityChanged(boolean hasChanged);

    /**
     * Checks if the metadata of the fake entity has changed.
     *
     * @return true if the metadata has changed, false otherwise.
     */
    boolean hasMetadataChanged();

    /**
     * Checks if the equipment of the fake entity has changed.
     *
     * @return true if the equipment has changed, false otherwise.
     */
    boolean hasEquipmentChanged();

    /**
     * Checks if the position of the fake entity has changed.
     *
     * @return true if the position has changed, false otherwise.
     */
    boolean hasPositionChanged();

    /**
     * Checks if the passengers of the fake entity have changed.
     *
     * @return true if the passengers have changed, false otherwise.
     */
    boolean hasPassengerChanged();

    /**
     * Checks if the velocity of the fake entity has changed.
     *
     * @return true if the velocity has changed, false otherwise.
     */
    boolean hasVelocityChanged();

    /**
     * Checks if the fake entity is being watched by a player.
     *
     * @return true if the entity is being watched, false otherwise.
     */
    boolean isBeingWatched();

    /**
     * Sets whether the fake entity is being watched by a player.
     *
     * @param beingWatched true if the entity is being watched, false otherwise.
     */
    void setBeingWatched(boolean beingWatched);

    /**
     * Sets the render distance of the fake entity.
     *
     * @param distance The render distance to set.
     */
    void setRenderDistance(double distance);

    /**
     * Gets the render distance of the fake entity.
     *
     * @return The render distance of the entity.
     */
    double getRenderDistance();

    /**
     * Checks if the fake entity is dead.
     *
     * @return true if the entity is dead, false otherwise.
     */
    boolean isDead();

    /**
     * Gets the plugin associated with this fake entity.
     *
     * @return The plugin associated with the entity.
     */
    JavaPlugin getPlugin();

    /**
     * Returns the Bukkit entity associated with this fake entity.
     *
     * @return the associated Bukkit entity
     */
    Entity getBukkitEntity();

    /**
     * Returns the world of the Bukkit entity associated with this fake entity.
     *
     * @return the {@link World} of the associated entity
     */
    default World getWorld() {
        // This reads the world from the Bukkit entity, not from getLocation(). If
        // getBukkitEntity() returns null, this line throws NullPointerException.
        return getBukkitEntity().getWorld();
    }

    /**
     * Sets the audience to the provided players.
     *
     * @param players Players to set as the audience.
     * @see #setAudience(List)
     */
    default void setAudience(Player... players) {
        // Arrays.asList returns a fixed-size list backed by the varargs array. Calling add or
        // remove on it throws UnsupportedOperationException. Passing no players gives an empty
        // list.
        this.setAudience(Arrays.asList(players));
    }
}
