/*
 * Represents a client-side entity backed by an NMS entity and tracks which players see it. Setters
 * write straight into the NMS entity and raise one of four dirty flags (position, metadata,
 * passenger, velocity), which stay set until the matching setXChanged call clears them. The
 * prepare methods wrap the entity's current state into packet objects. While the entity is being
 * watched, setAudience compares the old and new viewer lists and sends packets only to players who
 * joined or left.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Shared viewer list that every method here reads and writes under its own monitor.
     * setAudience replaces its contents in place, and nothing in this class reassigns the field.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * When false, setAudience only records the new viewers and sends no packets.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags raised by the setters; each stays true until its setter, such as
     * setPositionChanged(false), is called.
     */
    protected boolean positionChanged, metadataChanged, passengerChanged, velocityChanged;
    protected double renderDistance = 20;
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cG();
    }

    @Override
    public int getId() {
        return nmsEntity.ar();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * Casting means a World that is not a CraftWorld throws ClassCastException; the spawn reason
     * is passed through to addFreshEntity.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * Applies the location's yaw as body yaw and its pitch as head pitch, and each step raises
     * positionChanged. The living subclass adds head yaw after this runs.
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
        nmsEntity.e(x, y, z);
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
        nmsEntity.k(flag);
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

    /**
     * Keeps at most one entry in q. Any existing list is cleared first, and a null argument stops
     * there, so the call acts as a removal. Otherwise q becomes a one-element list holding the
     * other entity's NMS entity. passengerChanged is raised only when q actually changes, so
     * setPassenger(null) on an empty q leaves the flag untouched.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity entity) {
        if (getNmsEntity().q.size() > 0) {
            getNmsEntity().q = ImmutableList.of();
            passengerChanged = true;
        }
        if (entity == null)
            return this;
        // Only a FakeEntityImpl can be linked, because its NMS entity is needed. Any other
        // FakeEntity fails here with IllegalArgumentException.
        Validate.isTrue(entity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) entity;
        getNmsEntity().q = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector velocity) {
        nmsEntity.n(velocity.getX(), velocity.getY(), velocity.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Enum.valueOf requires both enums to share constant names; a Pose with no EntityPose of
        // the same name throws IllegalArgumentException.
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        getNmsEntity().f(!flag); // the NMS flag means "no gravity"
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().e(silent);
        metadataChanged = true;
        return this;
    }

    /**
     * Raises both the metadata and position flags, so both kinds of update become pending.
     */
    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().d(onGround);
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
        return nmsEntity.ca();
    }

    /**
     * A mismatched runtime type fails with IllegalArgumentException from Validate before any cast
     * is attempted.
     */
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
        return nmsEntity.au();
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
     * Sends the teleport wrapper and a head-rotation packet together as one bundle.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Scales a 0..360 value onto the 256 steps of a byte. For example, 90
                        // gives 90*256/360 = 64, and 270 gives 192, which the byte cast stores as
                        // -64. 360 wraps to 0.
                        byte yaw = (byte) (int) (FakeEntityImpl.this.getNmsEntity().cA() * 256.0F / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), yaw);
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
    public FakePacket prepareEventPacket(byte eventId) {
        return new WrappedEntityEventPacket(this, eventId);
    }

    /**
     * This class never tracks equipment: it always reports false, and setEquipmentChanged below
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
        return !getNmsEntity().bc();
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
     * Runs the whole comparison and swap under the audience lock, so two calls that take the lock
     * cannot interleave. Each packet is built lazily for the first player who needs it and reused
     * for the rest. For example, with old [A, B] and new [B, C], C gets the bundle, A gets the
     * destroy packet and B gets nothing. Membership uses List.contains, so each pass costs about
     * old size times new size comparisons.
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
                // Reset so that the leaving loop builds a destroy packet instead of resending the
                // bundle.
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
            // Copies the new players' references in, so later edits to the caller's newAudience
            // list do not change this one.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // Returns the live synchronized list itself, not a copy. The lock is released on return,
        // so callers that iterate it must synchronize on it themselves.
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

    /**
     * Only records the flag for isDead; nothing in this class sends packets or removes the entity
     * because of it.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }

}
