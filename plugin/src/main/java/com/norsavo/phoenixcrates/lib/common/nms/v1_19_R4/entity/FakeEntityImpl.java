/*
 * Keeps a client-side entity built on an NMS Entity. Setters change the wrapped entity directly
 * and raise a dirty flag for position, metadata, passengers or velocity rather than sending
 * packets. The prepare...Packet methods describe the current state as packets, and each
 * has...Changed and set...Changed pair lets an outside updater read a flag and reset it. The
 * audience list names the players meant to see the entity; setAudience compares it with a new list
 * and, while the entity is watched, spawns it for newcomers and destroys it for players who leave.
 * The as... helpers downcast to subclasses.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;

    /**
     * Synchronized list; setAudience and getAudience lock on it as well, so other code holding
     * that lock never sees the audience half replaced.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only through setBeingWatched; while false, setAudience replaces the list silently.
     */
    protected boolean beingWatched;
    /**
     * Each setter turns one or more of these on; only the matching set...Changed methods turn them
     * off.
     */
    protected boolean positionChanged, metadataChanged, passengerChanged, velocityChanged;
    /**
     * Starts at 20; stored and exposed here but not read by any method of this class.
     */
    protected double renderDistance = 20.0D;
    /**
     * Changed only by setDead.
     */
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.co();
    }

    @Override
    public int getId() {
        return nmsEntity.ae();
    }

    /**
     * Taken from the shared type rather than this instance, unlike getId.
     */
    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * Casts to CraftWorld to reach its handle, so a world of any other class throws
     * ClassCastException.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * All three calls raise positionChanged; FakeLivingEntityImpl overrides this method to add
     * head yaw.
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

    /**
     * CraftChatMessage converts the plain string into a chat component before it is stored.
     */
    @Override
    public FakeEntityImpl setCustomName(String name) {
        nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    /**
     * At most one passenger is kept. Existing passengers are cleared first, raising the flag; a
     * null argument then returns with no passenger. Anything else must be a FakeEntityImpl or
     * Validate throws IllegalArgumentException, and its NMS entity becomes the only element of a
     * new immutable list. Null with no passengers already present changes nothing and leaves the
     * flag alone.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity fakeEntity) {
        if (getNmsEntity().au.size() > 0) {
            getNmsEntity().au = ImmutableList.of();
            passengerChanged = true;
        }
        if (fakeEntity == null)
            return this;
        Validate.isTrue(fakeEntity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) fakeEntity;
        getNmsEntity().au = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    /**
     * Raises velocityChanged only; positionChanged is untouched.
     */
    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    /**
     * Looks up EntityPose by the Pose constant's name, so the two enums must share names; a
     * missing name makes valueOf throw IllegalArgumentException.
     */
    @Override
    public FakeEntity setPose(Pose value) {
        this.getNmsEntity().b(EntityPose.valueOf(value.name()));
        metadataChanged = true;
        return this;
    }

    /**
     * Passes the negated flag, and hasGravity negates aN() when reading back, so callers think
     * only in has-gravity terms: setGravity(true) passes false.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        this.getNmsEntity().e(!flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean value) {
        this.getNmsEntity().d(value);
        metadataChanged = true;
        return this;
    }

    /**
     * Counts as both a metadata and a position change, so both flags are raised.
     */
    @Override
    public FakeEntity setOnGround(boolean value) {
        this.getNmsEntity().c(value);
        metadataChanged = true;
        positionChanged = true;
        return this;
    }

    /**
     * Fetched from the wrapped entity's Bukkit view on every call.
     */
    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.bJ();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Validate fails with IllegalArgumentException and this message before the cast is
        // attempted when the object is not an armor stand.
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
     * Not part of the FakeEntity interface; returns the DataWatcher given by the wrapped entity's
     * ai().
     */
    public DataWatcher getDataWatcher() {
        return nmsEntity.ai();
    }

    /**
     * Each prepare method creates a new wrapper on each call and neither sends it nor clears any
     * flag.
     */
    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        return new WrappedEntityMetadataPacket(this, true);
    }

    /**
     * Combines a teleport packet with a head rotation packet; the second is built in getPacket, so
     * it uses the rotation at the moment it is requested.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Converts degrees to a one-byte angle with 256 steps per turn: 180 gives
                        // 128, which the byte cast wraps to -128, and 45 gives 32.
                        byte xRot = (byte)(FakeEntityImpl.this.getNmsEntity().cg() * 256.0F / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), xRot);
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
        // A plain entity has no equipment, so this is always false and the setter below does
        // nothing; FakeEquipableEntityImpl overrides both.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {

    }

    @Override
    public boolean hasGravity() {
        // Reverses the negation done in setGravity.
        return !getNmsEntity().aN();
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
     * Example: holding [A, B] and given [A, C] while watched, C receives the bundle packet, B the
     * destroy packet, A nothing, and the list becomes [A, C]. Each packet is prepared once, for
     * the first player who needs it, and then reused; with no joins or leaves none is prepared.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareBundlePacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }
                // Cleared so that the destroy packet is prepared apart from the spawn bundle.
                cachedPacket = null;
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // Copies the entries in, so the caller's list can change afterwards without affecting
            // this one.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    /**
     * Hands out the live list, not a copy, so later setAudience calls are visible through it.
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

    /**
     * Not an override; subclasses narrow the returned type.
     */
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
