/*
 * Wraps one server-side entity and lets callers change it and build packets for it. The setters
 * write straight into the wrapped entity's fields and raise dirty flags for position, metadata,
 * passengers and velocity. Callers read those flags through the has* methods and reset them
 * through the set*Changed setters to decide which packets to send. The prepare* methods build
 * packet wrappers from this object's current state. setAudience keeps the list of players who
 * should see the entity, and while the entity is watched it sends spawn or destroy packets to
 * players who join or leave that list.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_9_R2.DataWatcher;
import net.minecraft.server.v1_9_R2.Entity;
import net.minecraft.server.v1_9_R2.Packet;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityHeadRotation;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Locked by both setAudience and getAudience, so audience changes from different threads do
     * not interleave.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only gates whether setAudience sends packets; when false, setAudience just replaces the
     * list.
     */
    protected boolean beingWatched;
    /**
     * Each dirty flag is raised by the matching setter here, and nothing in this class clears it
     * except the public set*Changed methods.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Stored and returned only; no method in this class reads it.
     */
    protected double renderDistance = 20D;
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.getUniqueID();
    }

    @Override
    public int getId() {
        return nmsEntity.getId();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * The world must be a CraftWorld, or the cast throws ClassCastException; the wrapped entity
     * then joins the real world with the given spawn reason.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        setPosition(location.getX(), location.getY(), location.getZ());
        // The location's yaw becomes the body yaw and its pitch becomes the head pitch; living
        // subclasses also copy the yaw into the head yaw.
        setBodyYaw(location.getYaw());
        setHeadPitch(location.getPitch());
        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        nmsEntity.setPosition(x, y, z);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.yaw = yaw;
        positionChanged = true;
        return this;
    }
    
    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.pitch = pitch;
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        nmsEntity.setInvisible(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        nmsEntity.setCustomNameVisible(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String name) {
        nmsEntity.setCustomName(name);
        metadataChanged = true;
        return this;
    }

    /**
     * Any existing passengers are dropped first. The flag is raised here only if there was
     * something to drop, so passing null to an entity with no passengers leaves passengerChanged
     * as it was.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        if(getNmsEntity().passengers.size() > 0){
            getNmsEntity().passengers.clear();
            passengerChanged = true;
        }
        if (other == null) {
            return this;
        }

        // The passenger must come from this same server-version implementation, because its
        // wrapped entity is what gets stored.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) other;
        getNmsEntity().passengers.clear();
        getNmsEntity().passengers.add(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        // Writes the motion fields directly; the velocity packet reads them later.
        nmsEntity.motX = vector.getX();
        nmsEntity.motY = vector.getY();
        nmsEntity.motZ = vector.getZ();
        velocityChanged = true;
        return this;
    }

    /**
     * Does nothing at this level and raises no flag.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        return this;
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
        // The as* methods check the runtime class with Validate before the downcast, so a wrong
        // type fails that check instead of reaching the cast.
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
        Validate.isTrue(this instanceof FakeEquipableEntityImpl, "This entity is not an equipable entity");
        return (FakeEquipableEntityImpl) this;
    }

    @Override
    public org.bukkit.entity.Entity getBukkitEntity(){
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
        // Sends a teleport packet followed by a head-rotation packet, so clients see both the new
        // position and the new head direction.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    
                    // The head angle is read each time getPacket runs, so it uses the current
                    // rotation, not the rotation when the bundle was built. For example, 90
                    // degrees gives 64, and 270 degrees gives 192, which the byte cast stores as
                    // -64.
                    @Override
                    public Packet<?> getPacket() {
                        // head rotation in 1/256 steps of a full turn
                        byte xRot = (byte) (getNmsEntity().getHeadRotation() * 256.0F / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(getNmsEntity(), xRot);
                    };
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
     * Entities without equipment report no change and ignore the setter; the equipable subclass
     * overrides both methods.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
    }

    @Override
    public boolean hasGravity() {
        return true;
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
    
    /**
     * Example: with an old audience of [A, B], a new audience of [B, C] and the entity watched, C
     * gets the bundle packet, A gets a destroy packet and B gets nothing. Each packet is built at
     * most once and reused for every recipient in its loop. Both membership checks use
     * List.contains, so the cost grows with the product of the two list sizes.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized(audience) {
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                for(Player player : newAudience) {
                    if(!audience.contains(player)) {
                        if(cachedPacket == null)
                            cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }
                // Cleared so that the second loop builds its own destroy packet instead of reusing
                // the spawn bundle.
                cachedPacket = null;
                for(Player player : audience) {
                    if(!newAudience.contains(player)) {
                        if(cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // Copies the contents, so later changes to the caller's list do not affect the stored
            // audience.
            audience.clear();
            audience.addAll(newAudience);
        }
    }
    @Override
    public List<Player> getAudience() {
        // Returns the live synchronized list, not a copy. The lock covers only the return, so a
        // caller that iterates the list must synchronize on it.
        synchronized(audience) { return audience; }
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

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }

}
