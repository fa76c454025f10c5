/*
 * Wraps a server entity whose state is shown to a list of players through packets built here. Each
 * setter writes into the wrapped entity and raises one of four dirty flags (position, metadata,
 * passenger or velocity). Outside code reads these through the has…Changed methods, sends the
 * packets made by the prepare methods, and clears the flags through the set…Changed methods. While
 * the entity is watched, setAudience sends a bundle packet to newly added players and a destroy
 * packet to removed ones. The audience list is guarded by its own monitor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets.WrappedSpawnEntityPacket;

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
     * This list holds the players the entity's packets are meant for. setAudience replaces its
     * contents as a whole, and both setAudience and getAudience lock on it.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * When this is false, setAudience only records the new list and sends nothing.
     */
    protected boolean beingWatched;
    /**
     * The four change flags are raised by the setters and are lowered only through their matching
     * set…Changed methods. The class never sends packets when a flag flips.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * The default of 20.0 is only stored and returned in this class.
     */
    protected double renderDistance = 20.0;
    /**
     * This flag is only stored and returned; setDead is its only writer.
     */
    protected boolean dead;

    /**
     * The given nmsEntity is kept as is, and every setter and packet builder reads from that
     * instance.
     */
    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, net.minecraft.world.entity.Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return this.nmsEntity.cT();
    }

    @Override
    public int getId() {
        return this.nmsEntity.az();
    }

    /**
     * This value comes from the FakeEntityType, not the entity, so every fake entity of one type
     * reports the same network id.
     */
    @Override
    public int getNetworkId() {
        return this.type.getNetworkId();
    }

    /**
     * The world is cast to CraftWorld, so a World from any other implementation throws
     * ClassCastException.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason spawnReason) {
        ((CraftWorld) world).getHandle().addFreshEntity(this.nmsEntity, spawnReason);
    }

    /**
     * The location's yaw goes to the body and its pitch to the head, and each of the three calls
     * raises positionChanged. FakeLivingEntityImpl also applies the yaw to the head.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        this.setPosition(location.getX(), location.getY(), location.getZ());
        this.setBodyYaw(location.getYaw());
        this.setHeadPitch(location.getPitch());
        return this;
    }

    /**
     * The coordinates are handed to a_ of the entity. The flag is the only record that players
     * still need a teleport packet.
     */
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
        // Like the other metadata setters, this writes into the entity and sets metadataChanged so
        // callers know to send a metadata packet.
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
    public FakeEntityImpl setCustomName(String str) {
        this.nmsEntity.b(CraftChatMessage.fromStringOrNull(str));
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity passenger) {
        // Only one passenger is supported, so any existing passengers are dropped first. The flag
        // is raised only if the list was not empty. For example, one passenger plus a null
        // argument ends with an empty list and passengerChanged true, while no passengers plus
        // null changes nothing.
        if (this.getNmsEntity().aS.size() > 0) {
            this.getNmsEntity().aS = ImmutableList.of();
            this.passengerChanged = true;
        }

        if (passenger == null) {
            return this;
        }

        // The passenger's server entity is needed, so any other FakeEntity implementation fails
        // here with IllegalArgumentException.
        Validate.isTrue(passenger instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl fakeImpl = (FakeEntityImpl) passenger;
        // The list is replaced with a new immutable one instead of being edited in place.
        this.getNmsEntity().aS = ImmutableList.of(fakeImpl.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector velocity) {
        // The vector's components pass straight to m. Players see the change only after a velocity
        // packet is sent.
        this.nmsEntity.m(velocity.getX(), velocity.getY(), velocity.getZ());
        this.velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // The pose is mapped by constant name, so a Pose with no EntityPose of the same name makes
        // valueOf throw IllegalArgumentException.
        this.getNmsEntity().c(EntityPose.valueOf(pose.name()));
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean gravity) {
        // The value passed to g is the negation of the argument, and hasGravity negates bn() back.
        // For example, setGravity(false) calls g(true).
        this.getNmsEntity().g(!gravity);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean flag) {
        this.getNmsEntity().f(flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean flag) {
        this.getNmsEntity().e(flag);
        this.metadataChanged = true;
        // This raises both flags, so callers resend both position and metadata after this one
        // call.
        this.positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        return this.nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return this.nmsEntity.cm();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // The entity is checked before the cast, so a wrong subtype raises
        // IllegalArgumentException instead of ClassCastException.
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
        return this.nmsEntity.getBukkitEntity();
    }

    public DataWatcher getDataWatcher() {
        return this.nmsEntity.aC();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // This always passes true for the all flag.
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        // The position sync and the head rotation packets are bundled together, so a single send
        // delivers both.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // The value of cN() is scaled from a 360 range to 256 steps, then
                        // truncated and narrowed to a byte. For example, 90 gives 90*256/360 = 64,
                        // and 270 gives 192, which the byte cast stores as -64.
                        byte convertedHeadYaw = (byte) (int)
                                (FakeEntityImpl.this.getNmsEntity().cN() * 256.0F / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(
                                FakeEntityImpl.this.getNmsEntity(), convertedHeadYaw);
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

    /**
     * This is always false here, and setEquipmentChanged below ignores its argument.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {
        // do nothing
    }

    @Override
    public boolean hasGravity() {
        return !this.getNmsEntity().bn();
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

    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (this.audience) {
            // When the entity is not watched, no packets go out and only the stored list is
            // replaced.
            if (this.isBeingWatched()) {
                FakePacket packet = null;

                // contains compares by equals. A newcomer listed twice in newAudience is sent the
                // bundle twice, because the stored list is not updated until after both loops.
                for (Player player : newAudience) {
                    if (!this.audience.contains(player)) {
                        // The bundle is built at most once, and only if there is at least one
                        // newcomer; all newcomers share that one instance.
                        if (packet == null) {
                            packet = this.prepareBundlePacket();
                        }
                        packet.sendPacket(player);
                    }
                }

                // This reset makes the destroy loop build its own packet instead of resending the
                // bundle.
                packet = null;

                // Players in the old list but not in the new one get a destroy packet. For
                // example, with old [A, B] and new [B, C], C gets the bundle, A gets a destroy
                // packet and B gets nothing.
                for (Player player : this.audience) {
                    if (!newAudience.contains(player)) {
                        if (packet == null) {
                            packet = this.prepareDestroyPacket();
                        }
                        packet.sendPacket(player);
                    }
                }
            }
            // The caller's players are copied into the existing synchronized list, so later
            // changes to newAudience do not affect it.
            this.audience.clear();
            this.audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // This returns the live synchronized list, not a copy, and the lock ends on return.
        // Callers that iterate the list must synchronize on it themselves.
        synchronized (this.audience) {
            return this.audience;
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
        return this.beingWatched;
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
        this.beingWatched = beingWatched;
    }

    /**
     * These setters are the only place the change flags are lowered. Callers clear them after
     * sending the matching packets.
     */
    @Override
    public void setPositionChanged(boolean hasChanged) {
        this.positionChanged = hasChanged;
    }

    @Override
    public void setMetadataChanged(boolean hasChanged) {
        this.metadataChanged = hasChanged;
    }

    @Override
    public void setPassengerChanged(boolean hasChanged) {
        this.passengerChanged = hasChanged;
    }

    @Override
    public void setVelocityChanged(boolean hasChanged) {
        this.velocityChanged = hasChanged;
    }

    @Override
    public void setRenderDistance(double distance) {
        // Any value, including zero or a negative one, is stored as given.
        this.renderDistance = distance;
    }

    public void setDead(boolean isDead) {
        this.dead = isDead;
    }

}
