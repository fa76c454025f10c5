/*
 * Wraps an NMS entity as a fake entity that players see through packets. Setters change the
 * server-side NMS object and raise one of four dirty flags, and the prepare*Packet methods build
 * wrapped packets from the entity's current state. A caller is expected to poll
 * hasPositionChanged, hasMetadataChanged, hasPassengerChanged and hasVelocityChanged, send the
 * matching packet, and clear the flag through its setter; this class never clears them itself.
 * setAudience compares the stored player list with a new one, spawning the entity for players who
 * joined and destroying it for those who left. Equipment tracking is a no-op here and is
 * overridden by FakeEquipableEntityImpl.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R1.packets.WrappedSpawnEntityPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityPose;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

	protected final JavaPlugin plugin;
	protected final FakeEntityType type;
	protected final Entity nmsEntity;
	/**
	 * setAudience and getAudience both synchronize on this list, so the join/leave comparison and
	 * the replacement of its contents happen as one step.
	 */
	private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Set only from outside through setBeingWatched; while it is false, setAudience records the
	 * new list but sends no packets.
	 */
	protected boolean beingWatched;
	
	/**
	 * Raised by the setters below and cleared only through the matching set*Changed methods.
	 */
	protected boolean positionChanged;
	protected boolean metadataChanged;
	protected boolean passengerChanged;
	protected boolean velocityChanged;
	
	/**
	 * Defaults to 20; this class only stores and returns it.
	 */
	protected double renderDistance = 20;
	
	/**
	 * Only stored and read here; nothing in this class sets it on its own.
	 */
	protected boolean dead;
	
	public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
		this.plugin = plugin;
		this.type = type;
		this.nmsEntity = nmsEntity;
	}
	
	@Override
	public UUID getUniqueId() { return nmsEntity.ct(); }

	@Override
	public int getId() { return nmsEntity.af(); }
	
	@Override
	public int getNetworkId() { return type.getNetworkId(); }

	@Override
	public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
		((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
	}
	
	@Override
	public FakeEntityImpl setPositionAndRotation(Location location) {
		// Each of the three calls raises positionChanged.
		setPosition(location.getX(), location.getY(), location.getZ());
		setBodyYaw(location.getYaw());
		setHeadPitch(location.getPitch());
		
		return this;
	}

	@Override
	public FakeEntityImpl setPosition(double x, double y, double z) {
		nmsEntity.d(x, y, z);
		
		positionChanged = true;
		
		return this;
	}

	@Override
	public FakeEntityImpl setBodyYaw(float yaw) {
		nmsEntity.a_(yaw);
		
		positionChanged = true;
		
		return this;
	}

	@Override
	public FakeEntityImpl setHeadPitch(float pitch) {
		nmsEntity.b_(pitch);
		
		positionChanged = true;
		
		return this;
	}
	
    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
    	nmsEntity.j(flag);
    	
    	metadataChanged = true;
    	
    	return this;
    }
    
    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
    	nmsEntity.n(flag);
    	
    	metadataChanged = true;
    	
        return this;
    }
    
    @Override
    public FakeEntityImpl setCustomName(String name) {
    	nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
    	
        metadataChanged = true;
        
        return this;
    }
	
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
    	// Existing entries are always dropped first, so at most one remains, and passing null only
    	// clears. passengerChanged is raised only if something was removed or added.
    	if (getNmsEntity().r.size() > 0) {
    		getNmsEntity().r = ImmutableList.of();
    		passengerChanged = true;
    	}
    	
    	if (other == null)
    		return this;
    	
    	// Validate.isTrue throws IllegalArgumentException for a FakeEntity of another
    	// implementation, and by then the list has already been cleared.
    	Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
    	
    	FakeEntityImpl casted = (FakeEntityImpl) other;
    	getNmsEntity().r = ImmutableList.of(casted.getNmsEntity());
    	passengerChanged = true;
    	
    	return this;
    }

	@Override
	public FakeEntityImpl setVelocity(Vector vector) {
		nmsEntity.o(vector.getX(), vector.getY(), vector.getZ());
		velocityChanged = true;
		
		return this;
	}
	
	@Override
	public FakeEntity setPose(Pose pose) {
		// The mapping goes by constant name, so each Pose constant needs an EntityPose constant
		// with the same name; otherwise valueOf throws IllegalArgumentException.
		getNmsEntity().b(EntityPose.valueOf(pose.name()));
		metadataChanged = true;
		
		return this;
	}
	
	@Override
	public FakeEntityImpl setGravity(boolean flag) {
		// The flag is passed negated, and hasGravity likewise returns the negation of aR().
		getNmsEntity().e(!flag);
		metadataChanged = true;
		
		return this;
	}
	
	@Override
	public FakeEntity setSilent(boolean silent) {
		getNmsEntity().d(silent);
		metadataChanged = true;
		
		return this;
	}
	
	@Override
	public FakeEntity setOnGround(boolean onGround) {
		// Unlike the other setters, this one raises both the metadata flag and the position flag.
		getNmsEntity().c(onGround);
		
		metadataChanged = true;
		positionChanged = true;
		
		return this;
	}
	
	@Override
	public Location getLocation() { return nmsEntity.getBukkitEntity().getLocation(); }
	
    @Override
    public boolean isVehicle() { return nmsEntity.bN(); }
	
    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Each as* method checks the runtime class with Validate.isTrue and throws
        // IllegalArgumentException with its message before casting.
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
    public org.bukkit.entity.Entity getBukkitEntity() { return nmsEntity.getBukkitEntity(); }
	
	public DataWatcher getDataWatcher() { return nmsEntity.aj(); }
	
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
		// Pairs the teleport packet with a head-rotation packet in one FakePacketsBundle.
		FakePacketsBundle bundle = new FakePacketsBundle();
		bundle.addPackets(
				new WrappedEntityTeleportPacket(this),
				new WrappedPacket() {
					@Override
					public Packet<?> getPacket() {
						// The angle is computed inside getPacket, so it reflects the entity when
						// that method is called, not when the bundle was made. The scaling maps
						// 360 degrees onto 256 steps: 90 gives 64, and 270 gives 192, which the
						// byte cast stores as -64, the same step modulo 256.
						byte xRot = (byte)((int)(getNmsEntity().cm() * 256.0F / 360.0F));
						return new PacketPlayOutEntityHeadRotation(getNmsEntity(), xRot);
					}
				}
		);
		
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
	 * The base class has no equipment, so this always returns false and the setter below ignores
	 * its argument; FakeEquipableEntityImpl overrides both.
	 */
	@Override
	public boolean hasEquipmentChanged() { return false; }
	
	@Override
	public void setEquipmentChanged(boolean value) {
		
	}

	@Override
	public boolean hasGravity() { return !getNmsEntity().aR(); }
	
	@Override
	public boolean hasMetadataChanged() { return metadataChanged; }

	@Override
	public boolean hasPositionChanged() { return positionChanged; }

	@Override
	public boolean hasPassengerChanged() { return passengerChanged; }
	
	@Override
	public boolean hasVelocityChanged() { return velocityChanged; }

	@Override
	public void setAudience(List<Player> newAudience) {
		synchronized (audience) {
			// Only a watched entity sends packets; otherwise the stored list is just replaced.
			if (isBeingWatched()) {
				// Example: with audience [A, B] and new list [B, C], C gets the bundle packet, A
				// gets the destroy packet, B gets nothing, and the stored list becomes [B, C].
				// Each packet is built once, when it is first needed, and the same object is sent
				// to every matching player.
				FakePacket cachedPacket = null;
				for (Player player : newAudience) {
					if (!audience.contains(player)) {
						if (cachedPacket == null)
							cachedPacket = prepareBundlePacket();
						
						cachedPacket.sendPacket(player);
					}
				}
				
				cachedPacket = null;
				for (Player player : audience) {
					if (!newAudience.contains(player)) {
						if (cachedPacket == null)
							cachedPacket = prepareDestroyPacket();
						
						cachedPacket.sendPacket(player);
					}
				}
			}
			
			// The list is cleared and refilled in place, so references returned earlier by
			// getAudience see the new contents.
			audience.clear();
			audience.addAll(newAudience);
		}
	}

	@Override
	public List<Player> getAudience() {
		synchronized (audience) {
			// Returns the live list itself, not a copy.
			return audience;
		}
	}

	@Override
	public JavaPlugin getPlugin() { return plugin; }

	@Override
	public FakeEntityType getType() { return type; }
	
	public net.minecraft.world.entity.Entity getNmsEntity() { return nmsEntity; }

	@Override
	public boolean isBeingWatched() { return beingWatched; }

	@Override
	public double getRenderDistance() { return renderDistance; }
	
	@Override
	public boolean isDead() { return dead; }

	@Override
	public void setBeingWatched(boolean beingWatched) { this.beingWatched = beingWatched; }
	
	@Override
	public void setPositionChanged(boolean positionChanged) { this.positionChanged = positionChanged; }

	@Override
	public void setMetadataChanged(boolean metadataChanged) { this.metadataChanged = metadataChanged; }

	@Override
	public void setPassengerChanged(boolean passengerChanged) { this.passengerChanged = passengerChanged; }

	@Override
	public void setVelocityChanged(boolean velocityChanged) { this.velocityChanged = velocityChanged; }

	@Override
	public void setRenderDistance(double renderDistance) { this.renderDistance = renderDistance; }
	
	public void setDead(boolean dead) { this.dead = dead; }
}
