/*
 * Wraps a server entity so that its state can be changed through chainable setters and shown to a
 * chosen set of players through packet wrappers. Each setter writes through to the server entity
 * and raises a change flag for position, metadata, passengers or velocity. The has*Changed methods
 * expose those flags, the set*Changed methods reset them, and the prepare* methods build the
 * packet for each kind of change. The audience list is shared state locked on itself, and
 * setAudience reads the beingWatched flag to decide whether players who join or leave are sent
 * packets.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Collections.synchronizedList wraps this list, and setAudience and getAudience also lock on
     * it, so the compare and the replace in setAudience run as one step.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * The four change flags are only ever set to true by the setters in this class, and only the
     * matching set*Changed methods clear them. beingWatched only gates packet sending in
     * setAudience.
     */
    protected boolean beingWatched, positionChanged, metadataChanged, passengerChanged, velocityChanged;
    /**
     * This value is only stored and returned here, and it starts at 20.0.
     */
    protected double renderDistance = 20.0D;
    protected boolean dead;

    public FakeEntityImpl(final JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return this.nmsEntity.cG();
    }

    @Override
    public int getId() {
        return this.nmsEntity.ar();
    }

    @Override
    public int getNetworkId() {
        return this.type.getNetworkId();
    }

    /**
     * The world must be a CraftWorld, or the cast throws ClassCastException. The spawn reason is
     * passed on to addFreshEntity.
     */
    @Override
    public void addToWorld(final World world, final CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addFreshEntity(this.nmsEntity, reason);
    }

    /**
     * Location yaw goes to the body yaw and location pitch goes to the head pitch. Each of the
     * three calls raises positionChanged. FakeLivingEntityImpl also copies the yaw to the head.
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
        nmsEntity.e(x,y,z);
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
        this.nmsEntity.k(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        this.nmsEntity.p(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String name) {
        this.nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    /**
     * The entity carries at most one passenger. Any current passengers are dropped first, and
     * passengerChanged is raised only if there were some, so passing null to an entity with no
     * passengers changes nothing. A non-null argument must be a FakeEntityImpl, or Validate throws
     * IllegalArgumentException after the old passengers have already been cleared.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity entity) {
        if(getNmsEntity().q.size() > 0) {
            getNmsEntity().q = ImmutableList.of();
            passengerChanged = true;
        }

        if(entity == null) {
            return this;
        }

        Validate.isTrue(entity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl)entity;
        getNmsEntity().q = ImmutableList.<Entity>of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    /**
     * Poses are matched by constant name, so Pose and EntityPose must share names. valueOf throws
     * IllegalArgumentException for any name that EntityPose lacks.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    /**
     * f receives the flag negated, and hasGravity negates bc() back, so both public methods mean
     * "has gravity".
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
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

    /**
     * This setter raises both the metadata flag and the position flag, so either kind of update
     * reports the change.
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
     * Validate.isTrue throws IllegalArgumentException when the runtime class does not match.
     */
    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        Validate.isTrue(this instanceof FakeArmorStandEntityImpl, "This entity is not an armorstand");
        return (FakeArmorStandEntityImpl)this;
    }

    @Override
    public FakeLivingEntityImpl asLivingEntity() {
        Validate.isTrue(this instanceof FakeLivingEntityImpl, "This entity is not a living entity");
        return (FakeLivingEntityImpl)this;
    }

    @Override
    public FakeEquipableEntityImpl asEquipableEntity() {
        Validate.isTrue(this instanceof FakeLivingEntityImpl, "This entity is not a living entity");
        return (FakeEquipableEntityImpl)this;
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
     * The teleport packet and a head-rotation packet are sent together in one bundle. The
     * head-rotation packet is built inside getPacket, so its angle is read again on each getPacket
     * call rather than when the bundle is prepared.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();

        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Angle packed into a byte (256 steps per full turn)
                        byte xRot =  (byte) (int) (getNmsEntity().cA() * 256.0F / 360.0F);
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
     * This always returns false here, and the matching setter ignores its argument.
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
     * While holding the audience lock, this compares the new list with the current one. If the
     * entity is watched, players only in the new list get the bundle packet and players only in
     * the old list get the destroy packet. Each packet is built on first need and reused for the
     * rest of its loop. For example, with old [A, B] and new [B, C], C gets the bundle, A gets the
     * destroy and B gets nothing. An unwatched entity just takes the new list without sending
     * anything.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;


                for(Player player : newAudience) {
                    if(!audience.contains(player)) {

                        if(cachedPacket == null) {
                            cachedPacket = prepareBundlePacket();
                        }

                        cachedPacket.sendPacket(player);
                    }
                }

                // This reset makes the second loop build a destroy packet instead of resending the
                // bundle.
                cachedPacket = null;

                for(Player player : audience) {
                    if(!newAudience.contains(player)) {
                        if(cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }

                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // The contents are copied into the existing list instead of replacing the field, so
            // later calls keep locking on the same object.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    /**
     * This returns the shared list itself, not a copy. Code that iterates it must hold its lock,
     * as the synchronized-list contract requires.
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
     * This only affects later setAudience calls, and no packets are sent here.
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

    /**
     * The value is only stored, and isDead is the only method here that reads it.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
