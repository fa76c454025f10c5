/*
 * Wraps a server-side entity and drives it through packets sent to chosen players. Setters write
 * straight into the wrapped entity and raise one of four change flags. Outside code reads these
 * flags with the has...Changed methods and clears them with the matching set...Changed methods;
 * this class never clears them itself. The prepare... methods wrap the entity in packet objects
 * that are sent one player at a time. setAudience keeps the viewer list; while the entity is
 * flagged as watched, it sends a packet from prepareBundlePacket to players who join the list and
 * a destroy packet to those who leave it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets.WrappedSpawnEntityPacket;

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
     * Viewer list. setAudience and getAudience lock on this object, and setAudience refills it in
     * place rather than replacing it, so the lock and any reference handed out by getAudience stay
     * the same.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * setAudience sends spawn and destroy packets only while this is true; otherwise it just
     * replaces the list.
     */
    protected boolean beingWatched;
    /**
     * Change flags raised by the setters below; each stays true until a caller resets it through
     * the matching set...Changed method.
     */
    protected boolean positionChanged,
            metadataChanged,
            passengerChanged,
            velocityChanged;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    protected double renderDistance = 20.0d;
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cz();
    }

    @Override
    public int getId() {
        return nmsEntity.an();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * Location yaw goes to body yaw and pitch goes to head pitch, and each of the three calls
     * raises positionChanged. FakeLivingEntityImpl extends this to set head yaw as well.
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
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.t(yaw);
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.u(pitch);
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        nmsEntity.k(flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        nmsEntity.p(flag);
        this.metadataChanged = true;
        return this;
    }


    @Override
    public FakeEntityImpl setCustomName(String name) {
        nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
        this.metadataChanged = true;
        return this;
    }

    /**
     * Allows at most one passenger. Any existing passengers are dropped first, raising
     * passengerChanged, so passing null simply dismounts. If the argument is not a FakeEntityImpl,
     * Validate.isTrue throws IllegalArgumentException, but only after that clearing has already
     * happened.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        if (getNmsEntity().p.size() > 0) {
            getNmsEntity().p = ImmutableList.of();
            this.passengerChanged = true;
        }

        if (other == null)
            return this;

        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) other;

        getNmsEntity().p = ImmutableList.of(casted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        this.velocityChanged = true;
        return this;
    }

    /**
     * Maps by constant name, so EntityPose.valueOf throws IllegalArgumentException if the server
     * enum has no constant named like the given Pose.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        this.metadataChanged = true;
        return this;
    }

    /**
     * The wrapped entity stores the inverse, so true is written as false; hasGravity negates the
     * value it reads back in the same way.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        getNmsEntity().f(!flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().e(silent);
        this.metadataChanged = true;
        return this;
    }

    /**
     * Raises both metadataChanged and positionChanged, so a caller checking either flag sees the
     * change.
     */
    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().d(onGround);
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
        return nmsEntity.bT();
    }

    /**
     * Validate.isTrue throws IllegalArgumentException when this object is not a
     * FakeArmorStandEntityImpl.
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
        return nmsEntity.ar();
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
     * Returns one bundle holding a teleport packet followed by a head-rotation packet.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    // The rotation is read inside getPacket, so each send uses the entity's value
                    // at send time, not its value when the bundle was prepared.
                    @Override
                    public Packet<?> getPacket() {
                        // Scales by 256/360, truncates toward zero to an int, then keeps the low 8
                        // bits. For example, 90.0 gives 64, while 270.0 gives 192, which is stored
                        // as byte -64.
                        byte xRot = (byte) (int) ((float) (getNmsEntity().ct() * 256.0f / 360.0f));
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
     * This class has no equipment, so it always reports false and ignores resets;
     * FakeEquipableEntityImpl overrides both methods.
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
        return !getNmsEntity().aY();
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
     * Compares the old list with the new one while holding the audience lock.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;
                // Each player who is in the new list but not the old one gets the packet from
                // prepareBundlePacket. That packet is built once, for the first such player, and
                // reused. A player listed twice in newAudience who is missing from the old list
                // receives it twice, because the old list is not updated until the end.
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareBundlePacket();

                        cachedPacket.sendPacket(player);
                    }
                }


                // Cleared so that the destroy packet is built separately, again only if some
                // player has left.
                cachedPacket = null;
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();

                        cachedPacket.sendPacket(player);
                    }
                }
            }


            // Runs whether or not the entity is watched. clear comes first, so a null newAudience,
            // which fails here with NullPointerException, leaves the list empty.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // The lock covers only the return. The caller gets the live list rather than a copy, sees
        // later setAudience changes, and must lock on the list itself while iterating it.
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
     * Setting this sends nothing by itself; only later setAudience calls read it.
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
