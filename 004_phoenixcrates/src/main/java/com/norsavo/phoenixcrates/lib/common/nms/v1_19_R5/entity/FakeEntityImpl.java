/*
 * Wraps a server-side entity and records which client-visible aspects have changed, so update
 * packets can be sent selectively. Setters write through to nmsEntity and raise one or more dirty
 * flags (position, metadata, passenger, velocity). Those flags are cleared only through the
 * matching set*Changed methods, so whoever sends the updates must reset them. The prepare* methods
 * wrap the entity's state in packet objects. setAudience compares the old and new viewer lists
 * and, while the entity is watched, spawns it for new viewers and destroys it for viewers who
 * left.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    /**
     * Held for callers through getPlugin; nothing else in this class reads it.
     */
    protected final JavaPlugin plugin;
    /**
     * Supplies the value returned by getNetworkId and the type id used in spawn packets.
     */
    protected final FakeEntityType type;
    /**
     * Every setter writes into this entity, and every packet wrapper reads from it.
     */
    protected final Entity nmsEntity;

    /**
     * This list object is the lock for setAudience and getAudience; it is updated in place, so the
     * lock object never changes.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * While false, setAudience only replaces the list and sends no spawn or destroy packets.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags: setters set them to true, and only the matching set*Changed methods set them
     * back.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;

    /**
     * Default of 20; here it is only stored and returned, never used in any check.
     */
    protected double renderDistance = 20;

    /**
     * Changed only through setDead; this class does not read it.
     */
    protected boolean dead;


    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity entity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = entity;
    }

    @Override
    public UUID getUniqueId() {
        // The id comes from cs on the wrapped entity.
        return nmsEntity.cs();
    }

    @Override
    public int getId() {
        // Taken from af; this is the id the destroy and metadata packets carry.
        return nmsEntity.af();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    @Override
    public void addToWorld(World bukkitWorld, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) bukkitWorld).getHandle().addFreshEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        setPosition(location.getX(), location.getY(), location.getZ());
        setBodyYaw(location.getYaw());
        setHeadPitch(location.getPitch());

        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        // Coordinates are passed straight to d; only the flag tells the update path that a
        // teleport is due.
        nmsEntity.d(x, y, z);
        positionChanged = true;

        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.f(yaw);
        positionChanged = true;

        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.e(pitch);
        positionChanged = true;

        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean invisible) {
        // These metadata setters write to the wrapped entity and mark metadataChanged; no packet
        // is sent until one is prepared.
        nmsEntity.j(invisible);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean visible) {
        nmsEntity.n(visible);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String customName) {
        // The text goes through CraftChatMessage.fromStringOrNull before being handed to b.
        nmsEntity.b(CraftChatMessage.fromStringOrNull(customName));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity passenger) {
        if (getNmsEntity().r.size() > 0) {
            getNmsEntity().r = ImmutableList.of();
            passengerChanged = true;
        }

        if (passenger == null)
            return this;

        Validate.isTrue(passenger instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) passenger;
        // An immutable single-element list replaces the field itself instead of adding to the old
        // list.
        getNmsEntity().r = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;

        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector velocity) {
        // Only the vector's three components are passed to o, and velocityChanged is raised.
        nmsEntity.o(velocity.getX(), velocity.getY(), velocity.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Matched by constant name, so a Pose whose name has no EntityPose twin makes valueOf
        // throw an IllegalArgumentException.
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean gravity) {
        // The argument is negated before it reaches e, and hasGravity negates aP in the same way.
        getNmsEntity().e(!gravity);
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
        getNmsEntity().c(onGround);
        metadataChanged = true;
        positionChanged = true;

        return this;
    }

    @Override
    public Location getLocation() {
        // Read through the Bukkit view of the wrapped entity, not from a stored field.
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.bM();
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

    /**
     * Read by the metadata wrapper, which takes its value list from this watcher.
     */
    public DataWatcher getDataWatcher() {
        return nmsEntity.aj();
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

        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // degrees to the protocol's 256-step rotation byte
                        byte xRot = (byte) (getNmsEntity().ck() * 256.0F / 360.0F);
                        // For a ck of 90 the byte is 90*256/360 = 64; for 270 it is 192, which the
                        // byte cast turns into -64.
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
    public FakePacket prepareEventPacket(byte id) {
        return new WrappedEntityEventPacket(this, id);
    }

    @Override
    public boolean hasEquipmentChanged() {
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {
    }

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().aP();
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
        synchronized (this.audience) {
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : audience) {
                    if (!this.audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }
                // Resetting here makes the destroy loop build its own packet instead of reusing
                // the spawn bundle.
                cachedPacket = null;
                for (Player player : this.audience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The list is refilled in place, not reassigned, so getAudience callers and the lock
            // see the same object.
            this.audience.clear();
            this.audience.addAll(audience);
        }
    }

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
