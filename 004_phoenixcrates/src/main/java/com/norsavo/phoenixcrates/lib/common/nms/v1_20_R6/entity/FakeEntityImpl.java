/*
 * Wraps a server entity and shows it to a chosen list of players through packets built on demand.
 * Each setter writes to the wrapped entity and raises a dirty flag (position, metadata, passenger
 * or velocity). Outside code reads these flags through the has*Changed methods and resets them
 * through the matching setters. The prepare*Packet methods turn the entity's current state into
 * FakePacket objects. setAudience uses them to bring the entity to players joining the audience
 * and destroy it for players leaving, but only while the entity is marked as watched.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {
    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * The players the entity is shown to. setAudience and getAudience both lock on this
     * synchronized list, so a whole audience swap happens under one lock.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Setters in this class only ever raise these flags; they drop back only through the
     * set*Changed methods. beingWatched decides whether setAudience sends any packets.
     */
    protected boolean beingWatched, positionChanged, metadataChanged, passengerChanged, velocityChanged;
    /**
     * Defaults to 20 and is only stored and returned in this class.
     */
    protected double renderDistance = 20;
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cz();
    }

    @Override
    public int getId() {
        return nmsEntity.al();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * The world must be a CraftWorld or the cast throws ClassCastException. The wrapped entity is
     * then added to that world with the given spawn reason.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Yaw goes to the body and pitch to the head, and each of the three calls raises
        // positionChanged. The living-entity subclass also copies yaw to the head.
        setPosition(location.getX(), location.getY(), location.getZ());
        setBodyYaw(location.getYaw());
        setHeadPitch(location.getPitch());
        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        nmsEntity.e(x, y, z);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.r(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.s(pitch);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        nmsEntity.k(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        nmsEntity.o(flag);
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
    public FakeEntityImpl setPassenger(FakeEntity entity) {
        // Any existing entries in p are dropped first. passengerChanged is raised only if there
        // were some, so clearing an entity whose p is already empty leaves the flag as it was.
        if (getNmsEntity().p.size() > 0) {
            getNmsEntity().p = ImmutableList.of();
            passengerChanged = true;
        }

        // A null argument stops after the clear. For example, setPassenger(null) on an entity
        // whose p held one entry leaves p empty with passengerChanged true.
        if (entity == null)
            return this;

        // Another FakeEntity implementation throws IllegalArgumentException here, after p has
        // already been cleared above.
        Validate.isTrue(entity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) entity;

        // p is replaced by a one-element list, so p never holds more than one entry after this
        // method.
        getNmsEntity().p = ImmutableList.of(casted.getNmsEntity());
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
        // Matched to EntityPose by constant name. A Pose with no EntityPose constant of the same
        // name makes valueOf throw IllegalArgumentException.
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The flag is passed negated, and hasGravity negates aX() on the way back.
        getNmsEntity().f(!flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().e(silent);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean value) {
        // Raises both metadataChanged and positionChanged, so code checking either flag picks the
        // change up.
        getNmsEntity().d(value);
        metadataChanged = true;
        positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.bS();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Throws IllegalArgumentException when this instance is not a FakeArmorStandEntityImpl;
        // otherwise it returns itself, cast.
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
        return nmsEntity.ap();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // Passes forceAll as true, so the metadata packet takes the data watcher's c() list rather
        // than b().
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle packetsBundle = new FakePacketsBundle();
        // Bundles a teleport packet with a head-rotation packet. The teleport packet is built now,
        // but the head-rotation packet is rebuilt each time its getPacket runs, so it uses the
        // value at send time.
        packetsBundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // Angle packed into a byte: 256 steps per full turn
                byte bite = (byte) (int) ((FakeEntityImpl.this.getNmsEntity().cs() * 256f) / 360);
                // The int truncates toward zero and the byte cast wraps. A cs() value of 90 gives
                // 90*256/360 = 64, while 180 gives 128, which becomes -128 as a byte.
                return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), bite);
            }
        });
        return packetsBundle;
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
    public FakePacket prepareEventPacket(byte eventId) {
        return new WrappedEntityEventPacket(this, eventId);
    }

    @Override
    public boolean hasEquipmentChanged() {
        // Always false here, and setEquipmentChanged ignores its argument, so this class never
        // reports an equipment change.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {
    }

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().aX();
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
            // When not watched, no packets are sent and only the stored list is replaced.
            if (isBeingWatched()) {
                FakePacket packet = null;
                // Players in the new list but not the old one get a packet from
                // prepareBundlePacket. That packet is built on first need and reused for the rest.
                for (Player player : audience) {
                    if (!this.audience.contains(player)) {
                        if (packet == null)
                            packet = prepareBundlePacket();

                        packet.sendPacket(player);
                    }
                }

                packet = null;
                // Players in the old list but not the new one share one destroy packet. For
                // example, with old [A, B] and new [B, C], C gets the bundle, A gets the destroy
                // packet and B gets nothing.
                for (Player player : this.audience) {
                    if (!audience.contains(player)) {
                        if (packet == null)
                            packet = prepareDestroyPacket();

                        packet.sendPacket(player);
                    }
                }
            }

            // The players are copied into the internal list, so later changes to the caller's list
            // do not reach it.
            this.audience.clear();
            this.audience.addAll(audience);
        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
            // Returns the internal list itself rather than a copy, so changes made through it
            // change the audience directly. The lock covers only the return.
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
