/*
 * Wraps a server-side NMS entity so that it can be shown to chosen players through packets alone.
 * Setters change the NMS entity and raise one of four dirty flags (position, metadata, passenger,
 * velocity). Callers read these flags through the has*Changed methods and reset them through the
 * matching set*Changed methods. The prepare* methods wrap the current entity state in packet
 * objects. setAudience compares a new player list with the stored one: while the entity is
 * watched, players who join get the bundle packet and players who leave get the destroy packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;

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
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Players who have been sent this entity. It is a synchronized list, and setAudience also
     * locks on it so that comparing and replacing the list happen as one step.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());

    /**
     * Controls only whether setAudience sends packets; while false, setAudience just records the
     * new list.
     */
    protected boolean beingWatched;
    /**
     * The setters raise these dirty flags, and only the set*Changed methods clear them, so whoever
     * sends the updates must reset them afterwards.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20 and is only stored and returned here.
     */
    protected double renderDistance = 20;

    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity entity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = entity;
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
     * The world must be a CraftBukkit world, or the cast throws ClassCastException.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason spawnReason) {
        ((CraftWorld) world).getHandle().addEntity(nmsEntity, spawnReason);
    }

    /**
     * The location's yaw becomes the body yaw and its pitch becomes the head pitch; each of the
     * three calls raises positionChanged.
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
        nmsEntity.setYRot(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.setXRot(pitch);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean invisible) {
        nmsEntity.setInvisible(invisible);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean customNameVisible) {
        nmsEntity.setCustomNameVisible(customNameVisible);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String customName) {
        nmsEntity.setCustomName(CraftChatMessage.fromStringOrNull(customName));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity passenger) {
        // "at" is the server's passenger list field on Entity
        if (((List<?>) ReflectionUtil.getField(Entity.class, "at", getNmsEntity())).size() > 0) {
            // Existing passengers are cleared first, so the entity ends with at most one
            // passenger; passengerChanged is raised here only if the list was not already empty.
            ReflectionUtil.setField(Entity.class, "at", getNmsEntity(), ImmutableList.of());
            passengerChanged = true;
        }

        // A null passenger therefore means "remove all passengers".
        if (passenger == null)
            return this;

        // The passenger must be this implementation, because its NMS entity is what goes into the
        // passenger list.
        Validate.isTrue(passenger instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) passenger;
        // Replaces the list with an immutable one-element list holding the passenger's NMS entity.
        ReflectionUtil.setField(Entity.class, "at", getNmsEntity(), ImmutableList.of(casted.getNmsEntity()));
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector velocity) {
        // Sets only the NMS motion; nothing moves on clients until a velocity packet is sent for
        // the raised flag.
        nmsEntity.setMot(velocity.getX(), velocity.getY(), velocity.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Matches by constant name, so each Pose name must exist in EntityPose, or valueOf throws
        // IllegalArgumentException.
        getNmsEntity().setPose(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean gravity) {
        // NMS stores the inverse ("no gravity"), so the argument is negated here and negated again
        // in hasGravity.
        getNmsEntity().setNoGravity(!gravity);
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
        // Ground state is sent with both metadata and position updates, so both flags are raised.
        positionChanged = true;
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
        // The teleport packet is bundled with a head-rotation packet, so head yaw stays in sync
        // after a move.
        FakePacketsBundle packetBundle = new FakePacketsBundle();
        packetBundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // Reads the head rotation each time getPacket runs, not when the bundle is built.
                // Degrees become a byte angle where 256 steps make a full turn: 90° gives 64, and
                // 270° gives 192, which the byte cast stores as -64.
                byte yaw = (byte) (FakeEntityImpl.this.getNmsEntity().getHeadRotation() * 256.0F / 360.0F);
                return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), yaw);
            }
        });
        return packetBundle;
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
     * The base entity has no equipment, so this always reports false and the setter below ignores
     * its argument; FakeEquipableEntityImpl overrides both.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {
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
        synchronized (audience) {
            if (isBeingWatched()) {
                // The spawn bundle is built lazily, once, and reused for every joining player;
                // none is built if nobody joins.
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }

                // Reset so that the same lazy pattern builds a single destroy packet for the
                // players who leave.
                cachedPacket = null;
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The stored list is replaced even when not watched, so a later watched call compares
            // against it. Example: old [A, B], new [B, C] → C gets the bundle, A gets the destroy
            // packet, and the list becomes [B, C].
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // Returns the live synchronized list itself, and the lock is released on return, so
        // callers iterating over it must synchronize on it themselves.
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
     * Only stores the flag; nothing in this class reads it except isDead.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }

}
