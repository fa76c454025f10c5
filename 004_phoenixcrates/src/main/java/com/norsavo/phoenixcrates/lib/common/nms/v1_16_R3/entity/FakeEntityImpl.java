/*
 * Wraps a server-side entity so that players see it only through packets, and tracks which players
 * see it and which properties have changed. Each setter writes to the server entity and raises a
 * position, metadata, passenger or velocity flag. The flag stays set until the matching setter
 * clears it, so a caller can check hasXChanged, send the prepared packet and then reset the flag.
 * The prepare methods wrap the current entity state as FakePacket objects. While the entity is
 * being watched, setAudience uses these packets to spawn it for players who join and destroy it
 * for players who leave.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets.WrappedSpawnEntityPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_16_R3.DataWatcher;
import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityPose;
import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityHeadRotation;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Players currently shown this entity. It is a synchronized list, and setAudience also locks
     * on it, so a whole replacement is atomic against other code that locks the same list.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Dirty flags raised by the setters and cleared only through their set methods; beingWatched
     * gates whether setAudience sends any packets.
     */
    protected boolean beingWatched, positionChanged, metadataChanged, passengerChanged, velocityChanged;
    /**
     * Default of 20; this class only stores the value and returns it.
     */
    protected double renderDistance = 20;
    /**
     * Set only through setDead; nothing in this class reads it apart from isDead.
     */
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
    public int getNetworkId() { return type.getNetworkId(); }

    /**
     * Casts to CraftWorld to reach the server world, so a non-CraftBukkit World throws
     * ClassCastException.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Each of the three setters raises positionChanged, so the flag is set once the call
        // completes.
        setPosition(location.getX(), location.getY(), location.getZ());
        setBodyYaw(location.getYaw());
        // The location's pitch becomes the entity's pitch; head yaw is not touched here.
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
        // The Bukkit string is converted to a chat component before it is stored on the entity.
        nmsEntity.setCustomName(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // Any existing rider is removed first, and the change is flagged, so passing null detaches
        // the current passenger and still triggers a passenger update.
        if (getNmsEntity().passengers.size() > 0) {
            getNmsEntity().passengers.clear();
            passengerChanged = true;
        }
        if(other == null) return this;
        // Validate.isTrue throws IllegalArgumentException for other FakeEntity implementations,
        // because the rider's server entity is needed.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) other;
        getNmsEntity().passengers.clear();
        // Only one passenger is kept: the list is emptied before the new rider is added.
        getNmsEntity().passengers.add(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        // Writes the vector into the entity's motion; only velocityChanged is raised, not
        // positionChanged.
        nmsEntity.setMot(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Maps by constant name, so a Pose with no EntityPose of the same name throws
        // IllegalArgumentException.
        getNmsEntity().setPose(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The entity stores a no-gravity flag, so the argument is inverted; hasGravity inverts it
        // back.
        getNmsEntity().setNoGravity(!flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().setSilent(silent);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().setOnGround(onGround);
        metadataChanged = true;
        // Both flags are raised, because the on-ground state is sent as metadata and also travels
        // with position updates.
        positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() { return nmsEntity.isVehicle(); }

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
        // Bundles a teleport with a head-rotation packet, so a single FakePacket updates both
        // position and head direction.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    // Unlike the other wrappers, this one builds a new packet on each getPacket
                    // call, so it sends the head rotation at send time rather than at prepare
                    // time.
                    @Override
                    public Packet<?> getPacket() {
                        // Converts degrees to the protocol's 256-step angle. For example, 90 gives
                        // 64, and 270 gives 192, which narrows to the byte -64 and still decodes
                        // as the same direction.
                        byte xRot = (byte) ((getNmsEntity().getHeadRotation() * 256f) / 360f);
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
     * Plain fake entities report no equipment here: this returns false, and setEquipmentChanged
     * ignores its argument.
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
        return !getNmsEntity().isNoGravity();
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
        // The lock covers the diff and the replacement, so concurrent callers cannot interleave
        // spawns and destroys for the same list.
        synchronized (audience) {
            // When nobody is watching, the list is simply replaced and no packets are sent.
            if (isBeingWatched()) {
                // Each packet is prepared lazily, at most once per loop, and then shared by every
                // player who needs it. For example, if the audience is [A, B] and the new audience
                // is [B, C], C gets the bundle, A gets the destroy, and B gets nothing.
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    // Spawn for new audience
                    if (!audience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }
                cachedPacket = null;
                // Iterates the old list, which is still intact here, to find the players who left;
                // the list is replaced only afterwards.
                for (Player player : audience) {
                    // Remove non-existent audience
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // The contents are copied into the existing list rather than the field being
            // reassigned, so the same object stays the lock for every caller.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // Returns the live list itself, not a copy, so callers see later changes and can modify
        // it.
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

    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
