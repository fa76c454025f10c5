/*
 * Represents an entity shown to players only through packets, backed by an NMS entity that the
 * property setters write into directly. Each setter also raises a dirty flag for position,
 * metadata, passenger or velocity. A flag stays true until the matching setXChanged(false) call,
 * so a caller can poll hasXChanged and send only the packets that are needed. The prepare methods
 * wrap the NMS entity in packet objects. setAudience keeps the list of viewers and, while
 * beingWatched is true, sends prepareBundlePacket to newcomers and a destroy packet to players who
 * were dropped.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R7.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    /**
     * The backing NMS entity; the property setters write into it and the prepared packets read
     * from it.
     */
    protected final Entity nmsEntity;

    /**
     * Locked on its own monitor in setAudience and getAudience.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<Player>());

    /**
     * When false, setAudience only swaps the stored list and sends no packets.
     */
    protected boolean beingWatched;
    /**
     * These four flags are set by their matching setters, read through hasXChanged and cleared
     * only through setXChanged.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20 and is only stored and returned in this class.
     */
    protected double renderDistance = 20;
    /**
     * Changed only through setDead; nothing else in this class writes it.
     */
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cY();
    }

    @Override
    public int getId() {
        return nmsEntity.aA();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * The cast throws ClassCastException for a World that is not a CraftWorld, and the spawn
     * reason is passed through unchanged to addFreshEntity.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(this.nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Yaw goes to setBodyYaw and pitch to setHeadPitch; each of the three calls raises
        // positionChanged.
        this.setPosition(location.getX(), location.getY(), location.getZ());
        this.setBodyYaw(location.getYaw());
        this.setHeadPitch(location.getPitch());
        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        this.nmsEntity.a_(x, y, z);
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        this.nmsEntity.v(yaw);
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        this.nmsEntity.w(pitch);
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        this.nmsEntity.l(flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        this.nmsEntity.p(flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String name) {
        // The plain string is turned into a chat component by CraftChatMessage.fromStringOrNull
        // before it is stored on the NMS entity.
        this.nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // passengerChanged is raised only if aS actually had entries, so clearing an already empty
        // aS leaves the flag untouched.
        if (getNmsEntity().aS.size() > 0) {
            getNmsEntity().aS = ImmutableList.of();
            this.passengerChanged = true;
        }
        // A null other therefore just clears aS and returns.
        if (other == null) return this;

        // Validate.isTrue throws IllegalArgumentException for any other FakeEntity implementation,
        // after aS has already been cleared.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) other;
        // aS is replaced by a one-element list, so at most one entry is ever kept and any earlier
        // one is dropped.
        getNmsEntity().aS = ImmutableList.of(casted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        this.nmsEntity.m(vector.getX() , vector.getY(), vector.getZ());
        this.velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // The mapping is by enum name; EntityPose.valueOf throws IllegalArgumentException if a
        // Pose name has no EntityPose constant of the same name.
        getNmsEntity().c(EntityPose.valueOf(pose.name()));
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The flag is negated before it is passed to g(), and hasGravity negates br() in the same
        // way.
        getNmsEntity().g(!flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().f(silent);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        // Both the metadata and position flags are raised, so both kinds of update see this
        // change.
        getNmsEntity().e(onGround);
        this.metadataChanged = true;
        this.positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return this.nmsEntity.cr();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Validate.isTrue throws IllegalArgumentException with this message when the runtime class
        // does not match, instead of a ClassCastException.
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
     * Read by the metadata packet wrapper to pick the values it sends.
     */
    public DataWatcher getDataWatcher() {
        return this.nmsEntity.aD();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // packAll is always true here, so the packet gets the data watcher's c() set.
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        // Bundles the position sync packet with a head rotation packet so both go out in one send.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // This runs on each getPacket call, so it uses the entity's state at send time,
                // not at prepare time. cS() is scaled by 256/360: 90 gives 64, and 180 gives 128,
                // which the byte cast wraps to -128.
                byte xRot = (byte) (getNmsEntity().cS() * 256.0F / 360.0F);
                return new PacketPlayOutEntityHeadRotation(getNmsEntity(), xRot);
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

    @Override
    public boolean hasEquipmentChanged() {
        // Always false, and setEquipmentChanged ignores its value, so this class never reports
        // equipment changes.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
    }

    @Override
    public boolean hasGravity() {
        // Negates br(), mirroring the negation in setGravity.
        return !getNmsEntity().br();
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
            // The diff is computed against the old list before it is replaced: players in
            // newAudience but not in audience are newcomers, and players in audience but not in
            // newAudience have left. Membership uses contains, so equals on Player decides.
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        // Built lazily at most once and shared by all newcomers; if nobody is new,
                        // prepareBundlePacket is never called.
                        if (cachedPacket == null) {
                            cachedPacket = prepareBundlePacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }
                // Reset so that the players who left get a destroy packet rather than the bundle
                // built above.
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
            // The contents are replaced in place instead of assigning a new list, so the object
            // used as the lock and handed out by getAudience stays the same.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
            // Returns the live list itself; the lock covers only this read, not the caller's later
            // use.
            return audience;
        }
    }

    @Override
    public JavaPlugin getPlugin() {
        return this.plugin;
    }

    @Override
    public FakeEntityType getType() {
        return this.type;
    }

    public Entity getNmsEntity() {
        return this.nmsEntity;
    }

    @Override
    public boolean isBeingWatched() {
        return beingWatched;
    }

    @Override
    public double getRenderDistance() {
        return this.renderDistance;
    }

    @Override
    public boolean isDead() {
        return this.dead;
    }

    @Override
    public void setBeingWatched(boolean beingWatched) {
        // Only the flag changes here; the current audience is not sent anything.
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
     * Has no effect on the NMS entity and sends no packets.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
