/*
 * Presents a ModelEngine Dummy as a FakeArmorStandEntity so that watcher code built for
 * packet-driven fake entities can drive a modeled entity. Pose, equipment, flags, identity and
 * change tracking are forwarded to the wrapped base entity. The spawn, metadata, teleport,
 * destroy, passenger, velocity and event packet builders return packets that send nothing. Who
 * sees the model is handled instead by the dummy's range manager, which setAudience updates by
 * diffing the old and new audience. Render distance is read from the same range manager.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeLivingEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.ticxo.modelengine.api.entity.Dummy;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class MegArmorStand implements FakeArmorStandEntity {
	
	/**
	 * Holds the pose, equipment, flags, audience list and change flags that nearly every method
	 * here reads or writes.
	 */
	private final FakeArmorStandEntity base;
	/**
	 * Supplies the range manager that setAudience and getRenderDistance use; it is assigned only
	 * in the constructor.
	 */
	private Dummy dummy;
	
	/**
	 * Both arguments must be non-null, since almost every method dereferences one of them without
	 * a check.
	 */
	public MegArmorStand(FakeArmorStandEntity base, Dummy dummy) {
		this.base = Objects.requireNonNull(base);
		this.dummy = Objects.requireNonNull(dummy);
	}
	
	@Override
	public FakeArmorStandEntity setHeadPose(EulerAngle angle) {
		return base.setHeadPose(angle);
	}
	
	@Override
	public FakeArmorStandEntity setBodyPose(EulerAngle angle) {
		return base.setBodyPose(angle);
	}
	
	@Override
	public FakeArmorStandEntity setLeftArmPose(EulerAngle angle) {
		return base.setLeftArmPose(angle);
	}
	
	@Override
	public FakeArmorStandEntity setRightArmPose(EulerAngle angle) {
		return base.setRightArmPose(angle);
	}
	
	@Override
	public FakeArmorStandEntity setLeftLegPose(EulerAngle angle) {
		return base.setLeftLegPose(angle);
	}
	
	@Override
	public FakeArmorStandEntity setRightLegPose(EulerAngle angle) {
		return base.setRightLegPose(angle);
	}
	
	@Override
	public EulerAngle getHeadPose() {
		return base.getHeadPose();
	}
	
	@Override
	public EulerAngle getBodyPose() {
		return base.getBodyPose();
	}
	
	@Override
	public EulerAngle getLeftArmPose() {
		return base.getLeftArmPose();
	}
	
	@Override
	public EulerAngle getRightArmPose() {
		return base.getRightArmPose();
	}
	
	@Override
	public EulerAngle getLeftLegPose() {
		return base.getLeftLegPose();
	}
	
	@Override
	public EulerAngle getRightLegPose() {
		return base.getRightLegPose();
	}
	
	@Override
	public FakeArmorStandEntity setSmall(boolean flag) {
		return base.setSmall(flag);
	}
	
	@Override
	public FakeArmorStandEntity setArms(boolean flag) {
		return base.setArms(flag);
	}
	
	@Override
	public FakeArmorStandEntity setBasePlate(boolean flag) {
		return base.setBasePlate(flag);
	}
	
	@Override
	public FakeArmorStandEntity setMarker(boolean flag) {
		return base.setMarker(flag);
	}
	
	@Override
	public boolean isSmall() {
		return base.isSmall();
	}
	
	@Override
	public boolean hasArms() {
		return base.hasArms();
	}
	
	@Override
	public boolean hasBasePlate() {
		return base.hasBasePlate();
	}
	
	@Override
	public boolean hasMarker() {
		return base.hasMarker();
	}
	
	@Override
	public FakeEntityType getType() {
		return base.getType();
	}
	
	@Override
	public UUID getUniqueId() {
		return base.getUniqueId();
	}
	
	@Override
	public int getId() {
		return base.getId();
	}
	
	@Override
	public int getNetworkId() {
		return base.getNetworkId();
	}
	
	/**
	 * Adding to the world is handled by the base entity alone; the dummy is not involved.
	 */
	@Override
	public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
		base.addToWorld(world, reason);
	}
	
	@Override
	public FakeEntity setPositionAndRotation(Location location) {
		return base.setPositionAndRotation(location);
	}
	
	@Override
	public FakeEntity setPosition(double x, double y, double z) {
		return base.setPosition(x, y, z);
	}
	
	@Override
	public FakeEntity setBodyYaw(float yaw) {
		return base.setBodyYaw(yaw);
	}
	
	@Override
	public FakeEntity setHeadPitch(float pitch) {
		return base.setHeadPitch(pitch);
	}
	
	@Override
	public FakeEntity setInvisible(boolean flag) {
		return base.setInvisible(flag);
	}
	
	@Override
	public FakeEntity setCustomNameVisible(boolean flag) {
		return base.setCustomNameVisible(flag);
	}

	@Override
	public FakeEntity setCustomName(String name) {
		return base.setCustomName(name);
	}
	
	@Override
	public FakeEntity setPassenger(FakeEntity other) {
		return base.setPassenger(other);
	}
	
	@Override
	public FakeEntity setVelocity(Vector vector) {
		return base.setVelocity(vector);
	}
	
	@Override
	public FakeEntity setPose(Pose pose) {
		return base.setPose(pose);
	}
	
	@Override
	public FakeEntity setGravity(boolean gravity) {
		return base.setGravity(gravity);
	}
	
	@Override
	public boolean hasGravity() {
		return base.hasGravity();
	}
	
	@Override
	public Location getLocation() {
		return base.getLocation();
	}
	
	@Override
	public boolean isVehicle() {
		return base.isVehicle();
	}
	
	@Override
	public FakePacket prepareSpawnPacket() {
		// The returned packet's sendPacket ignores the player, so watcher code that sends spawn
		// packets through this entity puts nothing on the wire. The model becomes visible through
		// forceSpawn in setAudience.
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	@Override
	public FakePacket prepareMetadataPacket() {
		// Metadata updates are likewise not sent for this entity; the returned packet does nothing
		// when sent.
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	@Override
	public FakePacket prepareTeleportPacket() {
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	@Override
	public FakePacket prepareDestroyPacket() {
		// Destroying for a player happens through removePlayer in setAudience, not through this
		// packet.
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	@Override
	public FakePacket prepareSetPassengersPacket() {
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	@Override
	public FakePacket prepareVelocityPacket() {
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	/**
	 * The event byte is ignored, and the packet sends nothing.
	 */
	@Override
	public FakePacket prepareEventPacket(byte event) {
		return new FakePacket() {
			@Override
			public void sendPacket(Player player) { }
		};
	}
	
	/**
	 * setAudience changes this list in place and also synchronizes on it, so callers see the
	 * current audience through the same list.
	 */
	@Override
	public List<Player> getAudience() {
		return base.getAudience();
	}
	
	@Override
	public void setMetadataChanged(boolean value) {
		base.setMetadataChanged(value);
	}
	
	@Override
	public void setEquipmentChanged(boolean value) {
		base.setEquipmentChanged(value);
	}
	
	@Override
	public void setPositionChanged(boolean value) {
		base.setPositionChanged(value);
	}
	
	@Override
	public void setPassengerChanged(boolean value) {
		base.setPassengerChanged(value);
	}
	
	@Override
	public void setVelocityChanged(boolean value) {
		base.setVelocityChanged(value);
	}
	
	@Override
	public boolean hasMetadataChanged() {
		return base.hasMetadataChanged();
	}
	
	@Override
	public boolean hasEquipmentChanged() {
		return base.hasEquipmentChanged();
	}
	
	@Override
	public boolean hasPositionChanged() {
		return base.hasPositionChanged();
	}
	
	@Override
	public boolean hasPassengerChanged() {
		return base.hasPassengerChanged();
	}
	
	@Override
	public boolean hasVelocityChanged() {
		return base.hasVelocityChanged();
	}
	
	@Override
	public boolean isBeingWatched() {
		return base.isBeingWatched();
	}
	
	@Override
	public void setBeingWatched(boolean value) {
		base.setBeingWatched(value);

	}
	
	/**
	 * The argument is dropped, and neither the base entity nor the dummy changes.
	 */
	@Override
	public void setRenderDistance(double renderDistance) {
		// The render distance is taken from the dummy's range manager
	}
	
	@Override
	public boolean isDead() {
		return base.isDead();
	}
	
	@Override
	public JavaPlugin getPlugin() {
		return base.getPlugin();
	}
	
	@Override
	public LivingEntity getBukkitEntity() {
		return base.getBukkitEntity();
	}
	
	@Override
	public ItemStack getItemInHand() {
		return base.getItemInHand();
	}
	
	@Override
	public ItemStack getItemInOffHand() {
		return base.getItemInOffHand();
	}
	
	@Override
	public ItemStack getHelmet() {
		return base.getHelmet();
	}
	
	@Override
	public ItemStack getChestplate() {
		return base.getChestplate();
	}
	
	@Override
	public ItemStack getLeggings() {
		return base.getLeggings();
	}
	
	@Override
	public ItemStack getBoots() {
		return base.getBoots();
	}
	
	@Override
	public FakeLivingEntity setItemInHand(ItemStack item) {
		return base.setItemInHand(item);
	}
	
	@Override
	public FakeLivingEntity setItemInOffHand(ItemStack item) {
		return base.setItemInOffHand(item);
	}
	
	@Override
	public FakeLivingEntity setHelmet(ItemStack item) {
		return base.setHelmet(item);
	}
	
	@Override
	public FakeLivingEntity setChestplate(ItemStack item) {
		return base.setChestplate(item);
	}
	
	@Override
	public FakeLivingEntity setLeggings(ItemStack item) {
		return base.setLeggings(item);
	}
	
	@Override
	public FakeLivingEntity setBoots(ItemStack item) {
		return base.setBoots(item);
	}
	
	/**
	 * Unlike the other packet builders, equipment packets still come from the base entity and are
	 * sent as it builds them.
	 */
	@Override
	public FakePacket prepareEquipmentPacket() {
		return base.prepareEquipmentPacket();
	}
	
	@Override
	public FakeLivingEntity setHeadYaw(float yaw) {
		return base.setHeadYaw(yaw);
	}
	
	/**
	 * Replaces the audience with newAudience. While the entity is being watched, it first tells
	 * the dummy's range manager about joins and leaves. Example: the current audience is [A, B]
	 * and newAudience is [B, C]. C is force-spawned, A is removed, B is untouched, and the list
	 * ends as [B, C].
	 */
	@Override
	public void setAudience(List<Player> newAudience) {
		// Locks the audience list itself, so other code that synchronizes on the same list cannot
		// interleave with the diff and the replacement.
		synchronized (getAudience()) {
			// When nobody watches the entity, only the list is replaced and the range manager is
			// not told.
			if (isBeingWatched()) {
				FakePacket cachedPacket = null;
				// Players in the new list but not the old one are spawned at once with forceSpawn.
				for (Player player : newAudience) {
					if (!getAudience().contains(player)) {
						dummy.getRangeManager().forceSpawn(player);
					}
				}
				cachedPacket = null;
				// This pass must run before the clear below, because it needs the old audience to
				// find the players who left.
				for (Player player : getAudience()) {
					if (!newAudience.contains(player))
						dummy.getRangeManager().removePlayer(player);
				}
			}
			// The list is refilled in place rather than swapped, so the base entity keeps the same
			// list object.
			getAudience().clear();
			getAudience().addAll(newAudience);
		}
	}
	
	@Override
	public double getRenderDistance() {
		// A range-manager distance of 0 counts as unset and yields 20; any other value, such as
		// 48, is returned unchanged.
		return dummy.getRangeManager().getRenderDistance() == 0 ? 20 : dummy.getRangeManager().getRenderDistance();
	}

}
