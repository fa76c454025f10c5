/*
 * Keeps a client-side entity built on an NMS Entity. Setters write straight into the wrapped
 * entity and raise one of four dirty flags (position, metadata, passenger, velocity) instead of
 * sending anything. The prepare...Packet methods build packets from the current state, and the
 * has...Changed and set...Changed pairs let an outside updater read the flags and reset them. The
 * audience list holds the players meant to see the entity; setAudience compares it with a new list
 * and, while the entity is being watched, spawns it for newcomers and destroys it for players who
 * leave. The as... helpers downcast to the living, equipable and armor stand subclasses.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * A synchronized list, and setAudience and getAudience also lock on it, so the
     * compare-and-replace in setAudience runs as one step for any other code that holds the same
     * lock.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());

    /**
     * Changed only through setBeingWatched; while false, setAudience swaps the list without
     * sending any spawn or destroy packets.
     */
    protected boolean beingWatched;

    /**
     * Dirty flags: the setters below set them to true, and only the matching set...Changed methods
     * set them back.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;

    /**
     * Defaults to 20; this class stores it and exposes it but never reads it itself.
     */
    protected double renderDistance = 20D;
    /**
     * Changed only through setDead.
     */
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity entity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = entity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cp();
    }

    @Override
    public int getId() {
        return nmsEntity.ae();
    }

    /**
     * Comes from the shared entity type, not from this instance, unlike getId.
     */
    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * The world is cast to CraftWorld to reach its handle, so any other World implementation
     * throws ClassCastException.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * Each of the three calls raises positionChanged on its own; FakeLivingEntityImpl overrides
     * this to also set head yaw.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location loc) {
        setPosition(loc.getX(), loc.getY(), loc.getZ());
        setBodyYaw(loc.getYaw());
        setHeadPitch(loc.getPitch());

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
     * The plain string is turned into a chat component through CraftChatMessage before it is
     * stored on the entity.
     */
    @Override
    public FakeEntityImpl setCustomName(String name) {
        nmsEntity.b(CraftChatMessage.fromStringOrNull(name));

        metadataChanged = true;
        return this;
    }

    /**
     * Keeps at most one passenger. Any existing passengers are dropped first and the flag is
     * raised; a null argument stops there, leaving none. A non-null passenger must be a
     * FakeEntityImpl, or Validate throws IllegalArgumentException; its NMS entity then becomes the
     * single entry of a new immutable list. Passing null when there are already no passengers
     * leaves passengerChanged untouched.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity newPassenger) {
        if (getNmsEntity().au.size() > 0) {
            getNmsEntity().au = ImmutableList.of();

            passengerChanged = true;
        }

        if (newPassenger == null) return this;

        Validate.isTrue(newPassenger instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl impl = (FakeEntityImpl) newPassenger;

        getNmsEntity().au = ImmutableList.of(impl.getNmsEntity());

        passengerChanged = true;
        return this;
    }

    /**
     * Raises only velocityChanged, not positionChanged.
     */
    @Override
    public FakeEntityImpl setVelocity(Vector velocity) {
        nmsEntity.n(velocity.getX(), velocity.getY(), velocity.getZ());

        velocityChanged = true;
        return this;
    }

    /**
     * Maps by constant name, so each Pose constant needs an EntityPose constant with the same
     * name; a name with no match makes valueOf throw IllegalArgumentException.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        getNmsEntity().b(EntityPose.valueOf(pose.name()));

        metadataChanged = true;
        return this;
    }

    /**
     * The flag is negated before it is passed on, and hasGravity negates aN() when reading back,
     * so callers deal only in has-gravity terms: setGravity(false) passes true.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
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

    /**
     * Affects both metadata and position, so both flags are raised.
     */
    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().c(onGround);

        metadataChanged = true;
        positionChanged = true;
        return this;
    }

    /**
     * Read from the Bukkit view of the wrapped entity on every call.
     */
    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.bK();
    }

    // Inherit helpers
    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Validate throws IllegalArgumentException with this message before the cast is tried when
        // the object is not an armor stand.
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

    // Internals
    public DataWatcher getDataWatcher() {
        // Not declared on the FakeEntity interface; returns the DataWatcher that the wrapped
        // entity's ai() gives.
        return nmsEntity.ai();
    }

    /**
     * Every prepare method builds a fresh wrapper around this entity on each call; none sends
     * anything or clears a flag.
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
     * Bundles a teleport packet with a head rotation packet. The head packet is built lazily in
     * getPacket, so it reads the rotation when the packet is requested, not when the bundle is
     * made.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle prepared = new FakePacketsBundle();
        prepared.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Scales degrees into a one-byte angle where 256 steps make a full turn:
                        // 90 gives 64, and 270 gives 192, which the byte cast wraps to -64.
                        byte angle = (byte) (FakeEntityImpl.this.getNmsEntity().ch() * 256.0F / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), angle);
                    }
                }
        );
        return prepared;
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

    // Internal helpers
    @Override
    public boolean hasEquipmentChanged() {
        // A base entity has no equipment, so this always reports false and the setter below
        // ignores its argument; FakeEquipableEntityImpl overrides both.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {
    }

    @Override
    public boolean hasGravity() {
        // Undoes the negation applied in setGravity.
        return !getNmsEntity().aN();
    }

    @Override
    public boolean hasMetadataChanged() {
        return this.metadataChanged;
    }

    @Override
    public boolean hasPositionChanged() {
        return this.positionChanged;
    }

    @Override
    public boolean hasPassengerChanged() {
        return this.passengerChanged;
    }

    @Override
    public boolean hasVelocityChanged() {
        return this.velocityChanged;
    }

    /**
     * Example: with [A, B] held and [B, C] passed while watched, C gets the bundle packet, A gets
     * the destroy packet, B gets nothing, and the list ends as [B, C]. Each packet is built at
     * most once, for the first player who needs it, and then reused; if nobody joins or leaves,
     * none is built.
     */
    @Override
    public void setAudience(List<Player> audience) {
        synchronized (this.audience) {
            if (this.isBeingWatched()) {
                FakePacket prepared = null;

                for (Player player : audience) {
                    if (this.audience.contains(player)) continue;
                    if (prepared == null) prepared = prepareBundlePacket();
                    prepared.sendPacket(player);
                }

                // Reset so that the destroy packet is built separately from the spawn bundle.
                prepared = null;
                for (Player player : this.audience) {
                    if (audience.contains(player)) continue;
                    if (prepared == null) prepared = prepareDestroyPacket();
                    prepared.sendPacket(player);
                }
            }

            // Copies the entries, so later changes to the caller's list do not reach this one.
            this.audience.clear();
            this.audience.addAll(audience);
        }
    }

    /**
     * Returns the live list itself, so later setAudience calls show through to the caller.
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
     * Not an override; subclasses narrow the return type to their own NMS entity class.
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
