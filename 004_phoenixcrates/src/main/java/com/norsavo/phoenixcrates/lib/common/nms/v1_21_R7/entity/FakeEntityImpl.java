/*
 * Drives an entity shown to players through packets and backed by an NMS entity. Setters change
 * the NMS entity and raise one of four dirty flags (position, metadata, passenger, velocity). Each
 * flag stays raised until a caller lowers it through the matching setXChanged method. The prepare
 * methods turn the current state into wrapped packets. While the entity is being watched,
 * setAudience uses them to spawn the entity for players entering the audience and destroy it for
 * players leaving. The audience list is shared state, guarded by its own monitor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Wrapped by Collections.synchronizedList and also locked explicitly in setAudience and
     * getAudience; setAudience clears and refills it in place rather than reassigning it, so the
     * same object serves as the lock for the entity's whole life.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only decides whether setAudience sends packets; when it is false the audience list is still
     * replaced, silently.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags: each setter below raises the flag that matches what it changed, and only the
     * setXChanged methods further down ever lower them.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20; this class only stores and returns it.
     */
    protected double renderDistance = 20;
    /**
     * Only changed through setDead; this class attaches no behaviour to it.
     */
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cK();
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
     * The cast needs a CraftBukkit world, otherwise it throws ClassCastException; the same NMS
     * entity object is handed to addFreshEntity with the given spawn reason.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        setPosition(location.getX(), location.getY(), location.getZ());
        setBodyYaw(location.getYaw());
        setHeadPitch(location.getPitch());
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
        this.nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // Existing passengers are dropped first, so at most one passenger is kept, and
        // passengerChanged is raised only if something was removed: setPassenger(null) on an
        // entity with no passengers changes nothing and leaves the flag as it was.
        if (getNmsEntity().aR.size() > 0) {
            getNmsEntity().aR = ImmutableList.of();
            passengerChanged = true;
        }

        if (other == null) {
            return this;
        }
        // A FakeEntity from another implementation fails here with IllegalArgumentException, after
        // the old passengers have already been cleared.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) other;
        // Replaces the passenger list with an immutable one-element list holding the other
        // entity's NMS entity.
        this.getNmsEntity().aR = ImmutableList.of(casted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        this.nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        this.velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Depends on both enums sharing constant names; a Pose with no matching EntityPose
        // constant makes valueOf throw IllegalArgumentException.
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The argument is negated before g(...), matching hasGravity, which returns the negation
        // of bf().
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
        // Raises both the metadata flag and the position flag, so both kinds of update are pending
        // afterwards.
        getNmsEntity().e(onGround);
        metadataChanged = true;
        positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        // Read through the Bukkit wrapper of the same NMS entity, so values stored by the position
        // setters above show up here.
        return this.nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.cd();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // A mismatched runtime type fails with IllegalArgumentException from Validate before the
        // cast is reached.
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
        // Always passes packAll = true to the metadata wrapper.
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        // The teleport packet and a head-rotation packet go out together as one bundle, teleport
        // first.
        FakePacketsBundle bundle = new FakePacketsBundle();
        WrappedEntityTeleportPacket teleportPacket = new WrappedEntityTeleportPacket(this);
        // This packet is built inside getPacket(), so it reads cE() each time it is sent rather
        // than once here.
        WrappedPacket headRotationPacket = new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // Scales the cE() value by 256/360 and truncates it to a byte: 90 gives 64, while
                // 270 gives 192, which the byte cast stores as -64 (192 - 256).
                byte xRot = (byte) (int) ((getNmsEntity().cE() * 256f / 360f));
                return new PacketPlayOutEntityHeadRotation(getNmsEntity(), xRot);
            }
        };

        bundle.addPackets(teleportPacket, headRotationPacket);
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
        // Equipment is not tracked at this level: this getter reports false for every call, and
        // setEquipmentChanged discards its argument.
        return false;
    } // TODO Only for FakeEquipableEntityImpl

    @Override
    public void setEquipmentChanged(boolean value) {
    }

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().bf();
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
        return passengerChanged;
    }

    @Override
    public boolean hasVelocityChanged() {
        return velocityChanged;
    }

    @Override
    public void setAudience(List<Player> newAudience) {
        // Holding the list's monitor for the whole call makes the comparison with the old audience
        // and the replacement one atomic step for getAudience and any other code locking the same
        // list.
        synchronized (audience) {
            // When the entity is not being watched, no packets go out and the list is simply
            // replaced below.
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;

                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null) {
                            // Built lazily on the first newcomer and reused for the rest, so
                            // nothing is prepared when nobody joins; with an old audience [A, B]
                            // and a new one [B, C], only C receives the bundle.
                            cachedPacket = prepareBundlePacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }

                // Reset so that the destroy loop prepares its own packet instead of reusing the
                // bundle.
                cachedPacket = null;

                // Send destroy packet to players not part of new audience
                for (Player player : audience) {
                    // Continuing the example, A receives the destroy packet and B receives
                    // nothing, since B is in both lists.
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // Clearing and refilling keeps the same list object, so the lock and any reference
            // returned by getAudience stay valid; later changes to newAudience do not reach it.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // Returns the live list, not a copy; the lock covers only handing out the reference, so
        // callers who iterate it must synchronize on it themselves, and changes they make alter
        // the audience without sending any packets.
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
        // Changing this sends nothing by itself; it only affects what the next setAudience call
        // does.
        this.beingWatched = beingWatched;
    }

    @Override
    public void setPositionChanged(boolean positionChanged) {
        // These flag setters are the only way the dirty flags are lowered, and they can also raise
        // a flag without any change to the entity.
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
     * Only stores the value; isDead reports whatever was last set here.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
