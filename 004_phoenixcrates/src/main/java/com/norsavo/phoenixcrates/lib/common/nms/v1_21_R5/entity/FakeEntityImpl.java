/*
 * Adapts a server entity into a FakeEntity whose changes are made on the wrapped entity and then
 * announced to players through packets built on demand. Setters change the server entity and raise
 * one of four dirty flags (position, metadata, passenger, velocity), which stay raised until the
 * matching set*Changed call lowers them. The prepare* methods each create a fresh packet wrapper
 * from the current state. setAudience compares the old and new audience while the entity is
 * watched, sending the bundle packet to players who join and a destroy packet to those who leave.
 * The audience list is shared and guarded by its own lock.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;

    /**
     * Every getter and setter here acts on this one server entity; subclasses narrow its type
     * through getNmsEntity rather than keeping a second field.
     */
    protected final Entity nmsEntity;

    /**
     * A synchronized list whose own lock setAudience and getAudience also take, so the compare,
     * clear and refill in setAudience happen as one step for other list users.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Setters raise the change flags; this class lowers them only through the matching set*Changed
     * methods, so whatever sends updates must reset them after sending.
     */
    protected boolean beingWatched, positionChanged, metadataChanged, passengerChanged, velocityChanged;
    /**
     * Default render distance; this class only stores it and hands it back through the getter and
     * setter.
     */
    protected double renderDistance = 20.0D;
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
        return nmsEntity.ao();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * The world must be a CraftWorld or the cast throws ClassCastException; the spawn reason is
     * handed on with the entity.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Yaw goes to the body and pitch to the head, and each of the three calls raises
        // positionChanged; FakeLivingEntityImpl also copies the yaw to the head.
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
        nmsEntity.w(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.x(pitch);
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
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // Existing passengers are dropped first, so the entity carries at most one passenger and
        // passing null simply clears them.
        if(getNmsEntity().u.size() > 0) {
            getNmsEntity().u = ImmutableList.of();
            // The flag is raised only if something was removed, so clearing an already empty list
            // changes nothing.
            passengerChanged = true;
        }
        if(other == null) return this;

        // Validate.isTrue throws IllegalArgumentException here, and by then the old passengers
        // have already been cleared.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) other;
        // The list is replaced, not appended to, so any passenger set earlier is gone.
        getNmsEntity().u = ImmutableList.of(casted.getNmsEntity());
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
        // Relies on Pose and EntityPose sharing constant names; a name EntityPose lacks makes
        // valueOf throw IllegalArgumentException.
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The flag is inverted before it reaches f(...), and hasGravity likewise inverts what bb()
        // returns.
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
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().d(onGround);
        // Both flags are raised, so this one change is due in a metadata update and in a position
        // update.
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
        return nmsEntity.bZ();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Fails with IllegalArgumentException and this message instead of a ClassCastException
        // when the entity is not an armor stand.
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
        return nmsEntity.ar();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // Each prepare* call creates a new wrapper rather than caching one, so repeated calls cost
        // a new packet each time.
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // Always passes true for packAll.
        return new WrappedEntityMetadataPacket(this, true);
    }

    /**
     * @return bundle with the position sync packet followed by a head rotation packet
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        // The head rotation packet is an anonymous wrapper that builds a new packet on every
        // getPacket call, so it reads the rotation when the bundle is sent, not when it is
        // prepared.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Degrees map onto a byte where 256 steps make a full turn: 90 becomes 64,
                        // and 270 becomes 192, which narrows to -64 in the byte.
                        byte xRot = (byte)((float) (FakeEntityImpl.this.getNmsEntity().cA() * 256.0F / 360.0F));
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

    @Override
    public boolean hasEquipmentChanged() {
        // The base class never reports an equipment change and ignores setEquipmentChanged.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
    }

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().bb();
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
        // Holding the list's lock keeps other synchronized list calls out while the old audience
        // is compared and replaced; newAudience itself is not locked.
        synchronized (audience) {
            // Packets go out only while the entity is watched; otherwise the audience list is just
            // replaced.
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                // With audience [A, B] and newAudience [B, C] while watched, C receives the
                // bundle, A receives one destroy packet, and the list ends as [B, C].
                for(Player p : newAudience) {
                    // audience is not updated inside this loop, so a new player listed twice in
                    // newAudience receives the bundle twice.
                    if(!audience.contains(p)) {
                        // The bundle is built lazily, at most once, and reused for every new
                        // player; it is never built if nobody is new.
                        if(cachedPacket == null) {
                            cachedPacket = prepareBundlePacket();
                        }
                        cachedPacket.sendPacket(p);
                    }
                }
                // Reset so the destroy packet is built on its own first need and never confused
                // with the bundle.
                cachedPacket = null;
                for(Player p : audience) {
                    if(!newAudience.contains(p)) {
                        if(cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }
                        cachedPacket.sendPacket(p);
                    }
                }
            }
            // The elements are copied into the shared list, so later changes to the caller's list
            // do not alter the audience.
            audience.clear();
            audience.addAll(newAudience);

        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
            // Returns the live shared list, not a copy; the lock covers only the return, so
            // callers iterating it should hold the list's lock as synchronizedList requires.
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
