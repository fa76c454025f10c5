/*
 * Implements a fake entity for the 1.8 server by wrapping a server entity, changing it directly in
 * the setters and raising dirty flags for position, metadata, passenger and velocity. Callers read
 * those flags through the has...Changed methods, build matching packets through the prepare...
 * methods, and lower the flags through the matching setters, because the setters send nothing
 * themselves. setAudience is the only method here that sends packets. While the entity is watched,
 * it spawns the entity for players newly added and destroys it for players dropped, then stores
 * the new audience. Equipment and pose changes have no effect on this version.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.DummyFakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.DataWatcher;
import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityHeadRotation;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {
    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Set by setPassenger when a passenger is attached and by setCachedPassenger, and read by
     * prepareSetPassengersPacket.
     */
    protected FakeEntityImpl cachedPassenger;
    /**
     * Players who currently see this entity; setAudience also locks on this list so that comparing
     * old with new and replacing the list happen as one step.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Gates setAudience: spawn and destroy packets go to joining and leaving players only while
     * this is true.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags raised by the setters below and lowered only through their public setters;
     * building a packet does not reset them.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Starts at 20 and is only read and written through its getter and setter in this class.
     */
    protected double renderDistance = 20;
    protected boolean dead;

    /**
     * Takes an already created server entity; nothing is added to a world or sent until addToWorld
     * or setAudience is called.
     */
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

    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addEntity(nmsEntity, reason);
    }

    /**
     * The location's yaw becomes the body yaw and its pitch the head pitch, and each of the three
     * setters raises positionChanged.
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
     * Detaches any current passenger by clearing both sides of the link, then links the new one
     * both ways. A null entity only detaches. An entity of another implementation fails validation
     * after the old passenger has already been detached.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity entity) {
        if (getNmsEntity().passenger != null) {
            getNmsEntity().passenger.vehicle = null;
            getNmsEntity().passenger = null;
            passengerChanged = true;
        }

        if (entity == null)
            return this;

        Validate.isTrue(entity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) entity;
        casted.getNmsEntity().vehicle = getNmsEntity();
        getNmsEntity().passenger = casted.getNmsEntity();
        this.cachedPassenger = casted;
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.motX = vector.getX();
        nmsEntity.motY = vector.getY();
        nmsEntity.motZ = vector.getZ();
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        return this; // Not implemented for v1_8
    }

    /**
     * Stores the inverse of flag under NoGravity, and hasGravity reads the same key and inverts it
     * back.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        getNmsEntity().getNBTTag().setBoolean("NoGravity", !flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    /**
     * True whenever the server entity has a passenger, however that link was made.
     */
    @Override
    public boolean isVehicle() {
        return nmsEntity.passenger != null;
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

    /**
     * Bundles the teleport packet with a head-rotation packet so that both go out together.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public net.minecraft.server.v1_8_R3.Packet<?> getPacket() {
                // Runs on each getPacket call, so it reads the head rotation at send time. Degrees
                // become 1/256 turns: 90 gives 90*256/360 = 64, and 270 gives 192, which the byte
                // cast stores as -64.
                byte xRot = (byte)((int)(getNmsEntity().getHeadRotation() * 256F / 360F));
                return new PacketPlayOutEntityHeadRotation(getNmsEntity(), xRot);
            }
        });
        return bundle;
    }

    @Override
    public FakePacket prepareDestroyPacket() {
        return new WrappedEntityDestroyPacket(this);
    }

    /**
     * With no cached passenger this returns a DummyFakePacket; otherwise the packet is built from
     * the passenger's wrapper, not from this entity.
     */
    @Override
    @Deprecated
    public FakePacket prepareSetPassengersPacket() {
        if (cachedPassenger == null)
            return new DummyFakePacket();
        return new WrappedEntitySetPassengersPacket(cachedPassenger);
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
     * Always false here, and setEquipmentChanged ignores its argument, so equipment updates are
     * never signalled.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false; // Not supported in 1.8
    }

    @Override
    public void setEquipmentChanged(boolean value) {
        // Not supported in 1.8
    }

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().getNBTTag().getBoolean("NoGravity");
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
    public void setAudience(List<Player> audience) {
        // Holds the stored list's lock for the whole comparison and replacement.
        synchronized (this.audience) {
            if (isBeingWatched()) {
                // One spawn bundle is built lazily and reused for every newly added player, so
                // nothing is built if nobody joins. Example: with old [A, B] and new [B, C], C
                // gets the bundle, A gets the destroy packet and B gets nothing.
                FakePacket cachedPacket = null;

                for (Player player : audience) {
                    if (!this.audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareBundlePacket();

                        cachedPacket.sendPacket(player);
                    }
                }

                // Reset so that the destroy packet is likewise built only if some player is
                // dropped.
                cachedPacket = null;

                for (Player player : this.audience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();

                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The stored list is updated whether or not the entity is watched; when it is not
            // watched, no packets are sent.
            this.audience.clear();
            this.audience.addAll(audience);
        }
    }

    /**
     * Returns the live synchronized list rather than a copy, and the lock is released on return,
     * so a caller iterating it must synchronize on it itself.
     */
    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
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

    public FakeEntityImpl getCachedPassenger() {
        return cachedPassenger;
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

    /**
     * Changes only the cached wrapper, without touching the server entity's passenger link or
     * raising passengerChanged.
     */
    public void setCachedPassenger(FakeEntityImpl cachedPassenger) {
        this.cachedPassenger = cachedPassenger;
    }

    @Override
    public void setBeingWatched(boolean beingWatched) {
        this.beingWatched = beingWatched;
    }

    /**
     * The setters here are the only way to lower the dirty flags; passing true marks that state
     * dirty without changing the entity.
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

    /**
     * Only this setter changes dead; inside this class it is otherwise read just by isDead.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
