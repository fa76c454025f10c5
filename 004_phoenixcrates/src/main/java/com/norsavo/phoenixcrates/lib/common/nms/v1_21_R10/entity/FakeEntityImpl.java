/*
 * Adapts a server-side entity into a fake entity that players see only through packets sent to a
 * chosen audience. Setters change the wrapped entity and raise one of four change flags: position,
 * metadata, passenger or velocity. Those flags are exposed through has and set accessors, so a
 * caller can decide which packets to rebuild and then reset them. The prepare methods build
 * wrapped packets from the entity's state. setAudience diffs the old and new player lists while
 * the entity is watched, sending a bundle to players who join and a destroy packet to players who
 * leave.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Players who should see this entity. It is wrapped as a synchronized list in the constructor,
     * and setAudience locks on it while replacing its contents.
     */
    private List<Player> audience;

    /**
     * When false, setAudience only records the new list and sends no packets.
     */
    protected boolean beingWatched;

    /**
     * Dirty flags. Setters raise them, and in this class only the matching setXxxChanged methods
     * lower them again.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;

    /**
     * Defaults to 20.0; this class only stores and returns it.
     */
    protected double renderDistance = 20.0D;
    protected boolean dead;

    @SuppressWarnings("unchecked")
    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.audience = Collections.synchronizedList(new ArrayList<>()); // synchronized array list

        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cT();
    }

    @Override
    public int getId() {
        return nmsEntity.az();
    }

    @Override
    public int getNetworkId() {
        // The network id comes from the type given at construction, not from the wrapped entity.
        return type.getNetworkId();
    }

    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Yaw goes to the body and pitch to the head. Each of the three calls raises
        // positionChanged, so the flag ends up set once for the whole move.
        setPosition(location.getX(), location.getY(), location.getZ());
        setBodyYaw(location.getYaw());
        setHeadPitch(location.getPitch());
        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        nmsEntity.a_(x, y, z);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.v(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.w(pitch);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        nmsEntity.l(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        nmsEntity.p(flag);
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
        // Existing passengers are dropped first, and passengerChanged is raised only if there were
        // any. So setPassenger(null) on an entity with no passengers leaves the flag untouched.
        if(getNmsEntity().aS.size() > 0) {
            getNmsEntity().aS = ImmutableList.of();
            passengerChanged = true;
        }

        // Null means only remove passengers; the list stays empty.
        if(other == null) {
            return this;
        }

        // The passenger's server-side entity is needed, so any other FakeEntity implementation
        // makes Validate throw IllegalArgumentException. In that case passengers have already been
        // cleared above.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = ((FakeEntityImpl) other);
        // The list is replaced with exactly one entry, so at most one passenger is kept at a time.
        getNmsEntity().aS = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.m(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Maps by constant name, so a Pose with no same-named EntityPose constant makes valueOf
        // throw IllegalArgumentException.
        getNmsEntity().c(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The flag is passed on inverted; hasGravity likewise inverts what it reads back.
        getNmsEntity().g(!flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().f(silent);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        // Raises both the metadata and the position flags, so both kinds of update are marked for
        // rebuilding.
        getNmsEntity().e(onGround);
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
        return nmsEntity.cm();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Validate throws IllegalArgumentException when the runtime class does not match, instead
        // of a ClassCastException from the cast.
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
        return nmsEntity.aC();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // Always asks for the full data set by passing packAll as true.
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        // Groups a teleport packet with a head-rotation packet so both are handled as one
        // FakePacket.
        bundle.addPackets(
            new WrappedEntityTeleportPacket(this),
            new WrappedPacket() {
                // This packet is made inside getPacket rather than up front, so the angle is read
                // from the entity each time the packet is fetched.
                @Override
                public Packet<?> getPacket() {
                    // Treats the read value as degrees and scales it so 256 steps make a full
                    // turn. For example, 90 gives 64, and 270 gives 192, which wraps to -64 when
                    // cast to byte.
                    byte xRot = (byte) (getNmsEntity().cN() * 256.0F / 360.0F);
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

    @Override
    public boolean hasEquipmentChanged() {
        // A plain entity has no equipment, so this reports false and the setter below ignores its
        // argument.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
        // do nothing
    }

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().bn();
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
        // Holds the list's lock for the whole diff and replacement, so two concurrent calls cannot
        // interleave their sends. Example: old [A, B] and new [B, C] send the bundle to C and the
        // destroy packet to A, and send nothing to B.
        synchronized (audience) {
            // Send packets only to new players
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    // Check if the player is not in the current audience
                    if (!audience.contains(player)) {
                        // we only prepare the bundle packet if we need to send it
                        if (cachedPacket == null) {
                            // Built on the first joining player and reused for the rest, so
                            // nothing is built when nobody joins.
                            cachedPacket = prepareBundlePacket();
                        }

                        cachedPacket.sendPacket(player);
                    }
                }

                // Destroy for players not in newAudience
                cachedPacket = null;
                // Players who leave likewise share one lazily built destroy packet. Each contains
                // check is a linear scan, so the diff costs about old size times new size.
                for (Player player : audience) {
                    // Check if the old player is not in the new audience
                    if (!newAudience.contains(player)) {
                        // we only prepare the destroy packet if we need to send it
                        if (cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }

                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The list is replaced even when the entity is not watched, so it is current once
            // watching starts. The caller's list is copied in rather than kept.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
            // Returns the synchronized list itself, not a copy. The lock covers only the return,
            // so a caller iterating the list must lock on it as the synchronizedList contract
            // requires.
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
     * FakeLivingEntityImpl overrides this with a narrower return type.
     */
    public net.minecraft.world.entity.Entity getNmsEntity() {
        return this.nmsEntity;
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
     * Not part of the interface overrides; it only stores the flag that isDead returns.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
