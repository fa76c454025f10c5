/*
 * Wraps a server entity object that can be shown to chosen players through packets or, with
 * addToWorld, added to a real world. Setters change the wrapped entity and raise one of four dirty
 * flags: position, metadata, passengers or velocity. Those flags stay set until they are cleared
 * through their matching setters, so whatever drives updates can read them, send the right packets
 * and reset them. The prepare methods build fresh packet wrappers from the entity's current state.
 * setAudience keeps the list of viewers and, while the entity is being watched, sends the bundle
 * packet to new viewers and a destroy packet to dropped ones.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets.WrappedSpawnEntityPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.entity.EntityPose;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {
    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final net.minecraft.world.entity.Entity nmsEntity;
    /**
     * Wrapped in a synchronized list, whose own monitor is the list itself; setAudience and
     * getAudience lock that same object, so the compare-and-replace in setAudience runs as one
     * step against other list calls.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * setAudience sends packets only when this is true; otherwise it just swaps the list.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags raised by the setters below and lowered only through setPositionChanged and the
     * other matching setters; nothing in this class clears them on its own.
     */
    protected boolean positionChanged, metadataChanged, passengerChanged, velocityChanged;
    /**
     * Default of 20.0, exposed through getRenderDistance and setRenderDistance; this class does
     * not read it itself.
     */
    protected double renderDistance = 20.0;
    /**
     * Changed only by setDead and read only through isDead.
     */
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, net.minecraft.world.entity.Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        // Identity values are read from the wrapped entity on every call, not cached here.
        return nmsEntity.cm();
    }

    @Override
    public int getId() {
        return nmsEntity.ae();
    }

    @Override
    public int getNetworkId() {
        // Comes from the entity type, not from the wrapped entity, so every instance of one type
        // reports the same value.
        return type.getNetworkId();
    }

    /**
     * Unlike the packet methods, this adds the wrapped entity to the server world through
     * CraftWorld's handle, so the cast fails for any World that is not a CraftWorld.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Each of the three calls raises positionChanged; the location's yaw goes to the body and
        // its pitch to the head, and subclasses can add more.
        setPosition(location.getX(), location.getY(), location.getZ());
        setBodyYaw(location.getYaw());
        setHeadPitch(location.getPitch());
        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        nmsEntity.c(x, y, z);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.o(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.p(pitch);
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
        // The text is converted to a chat component by CraftChatMessage before it is stored.
        nmsEntity.a(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // Any current riders are dropped first, and the flag is raised only if there were some, so
        // clearing an already empty list leaves passengerChanged as it was.
        if (getNmsEntity().au.size() > 0) {
            getNmsEntity().au = ImmutableList.of();
            passengerChanged = true;
        }

        // A null argument therefore just removes the rider.
        if (other == null) {
            return this;
        }

        // Any other FakeEntity implementation fails here with IllegalArgumentException, because
        // the rider's wrapped object is needed.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) other;

        // Replaces the list with exactly one rider, so a second call replaces the first rider and
        // never appends.
        getNmsEntity().au = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Maps by constant name, so a Pose whose name has no EntityPose counterpart throws
        // IllegalArgumentException from valueOf.
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // Passes the inverse of flag; hasGravity negates the value it reads back.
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
        // Raises both flags, so either the metadata or the position update picks the change up.
        getNmsEntity().c(onGround);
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
        return nmsEntity.bG();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Throws IllegalArgumentException when the runtime class does not match, rather than
        // returning null.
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
        return nmsEntity.ai();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // Each prepare method builds a new wrapper around this entity; what state it reads is
        // decided by the wrapper class.
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        // Teleport and head rotation are put in one bundle so they go out together.
        FakePacketsBundle bundle = new FakePacketsBundle();

        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Head rotation is sent as an angle in 1/256ths of a full turn
                        byte xRot = (byte) ((int) ((FakeEntityImpl.this.getNmsEntity().ce() * 256f) / 360f));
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
     * Always false at this level; FakeEquipableEntityImpl overrides this pair with a real flag.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false;
    } // Not equipable entity

    /**
     * The value is ignored because there is no equipment flag at this level.
     */
    @Override
    public void setEquipmentChanged(boolean value) {
    } // Not equipable entity

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().aM();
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
        // Holds the list lock for the whole diff and replacement, so no other list call sees a
        // half-updated audience.
        synchronized (audience) {
            // When the entity is not being watched, the list is replaced and nothing is sent.
            if (isBeingWatched()) {
                // Built lazily and reused for every newcomer; if nobody is new, no packet is built
                // at all.
                FakePacket cachedPacket = null;

                // Example: old audience [A, B] and new [B, C] sends the bundle to C only, then a
                // destroy packet to A only; B gets nothing.
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareBundlePacket();
                        }

                        cachedPacket.sendPacket(player);
                    }
                }

                // Reset so the second loop builds its own destroy packet instead of reusing the
                // bundle.
                cachedPacket = null;

                // Runs before the list is cleared, so it still compares against the old audience.
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }

                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // Copies the players into the existing list, keeping the same synchronized wrapper;
            // later changes to newAudience do not reach it.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
            // Returns the live list itself, not a snapshot; the lock is released as soon as the
            // method returns.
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

    /**
     * Returns the object given to the constructor; FakeLivingEntityImpl narrows its declared type.
     */
    public net.minecraft.world.entity.Entity getNmsEntity() {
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

    /**
     * Only decides whether setAudience sends packets; changing it sends nothing by itself.
     */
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
