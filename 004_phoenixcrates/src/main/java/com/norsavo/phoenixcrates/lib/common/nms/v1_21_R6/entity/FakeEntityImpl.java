/*
 * Backs a client-side fake entity with a real NMS entity. Setters write straight to that entity
 * and raise one of four dirty flags: position, metadata, passenger or velocity. The prepare
 * methods wrap packets built from the entity's current state. Nothing here sends packets for the
 * flags or clears them; outside code reads them through the has methods and resets them through
 * the matching setters. The audience list holds the players who should see the entity, and
 * setAudience compares it with a new list so it can send packets to joining and leaving players
 * while the entity is being watched.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets.WrappedSpawnEntityPacket;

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
    /**
     * The real NMS entity that every getter and setter delegates to; subclasses narrow its type by
     * overriding getNmsEntity.
     */
    protected final Entity nmsEntity;

    /**
     * Players currently shown this entity. It is a synchronized list, and setAudience also locks
     * on it, so the comparison and the replacement happen as one step for any code that holds the
     * same lock.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Gates setAudience: packets go to players entering or leaving the audience only while this is
     * true.
     */
    protected boolean beingWatched;

    /**
     * Dirty flags raised by the setters below. They stay true until cleared through their public
     * setters.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;

    /**
     * Starts at 20 and is only stored and returned in this class.
     */
    protected double renderDistance = 20d;
    /**
     * Changed only through setDead and read only through isDead here.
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
     * The cast requires a CraftBukkit world. The NMS entity is then added to that server world
     * with the given spawn reason, unlike the packet methods, which only build packets.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * Applies x, y and z, then the yaw as body yaw and the pitch as head pitch; each step raises
     * positionChanged. The living subclass extends this to set head yaw as well.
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
        nmsEntity.a_(x, y, z);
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

    /**
     * Each metadata setter writes through to the NMS entity and raises metadataChanged without
     * building or sending anything.
     */
    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        nmsEntity.l(flag);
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
     * Keeps at most one passenger. Any existing passengers are dropped first, and a change is
     * flagged only if the aR list was non-empty. A null argument stops there; otherwise the list
     * becomes just the other entity's NMS entity. Example: with one rider and null, the list ends
     * empty and passengerChanged is true; with no rider and null, nothing changes.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        if (getNmsEntity().aR.size() > 0) {
            getNmsEntity().aR = ImmutableList.of();
            this.passengerChanged = true;
        }

        if (other == null) return this;

        // Validate.isTrue throws IllegalArgumentException for a FakeEntity of another
        // implementation, and by then the old passengers have already been cleared.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        final FakeEntityImpl casted = (FakeEntityImpl) other;

        getNmsEntity().aR = ImmutableList.of(casted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    /**
     * EntityPose.valueOf matches by constant name, so a Pose with no EntityPose of the same name
     * throws IllegalArgumentException.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    /**
     * The argument is inverted before it reaches g(): setGravity(true) calls g(false), and
     * hasGravity inverts bf() back the same way.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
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

    /**
     * Raises both metadataChanged and positionChanged, so this one setter marks both kinds of
     * update.
     */
    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().e(onGround);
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
        return nmsEntity.cd();
    }

    /**
     * Only casts and does not convert; Validate throws IllegalArgumentException when this object
     * is not the named subclass.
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
        return new WrappedEntityMetadataPacket(this,true);
    }

    /**
     * Bundles the position packet with a head-rotation packet. The head-rotation wrapper is
     * anonymous and reads cE() each time getPacket is called, not when the bundle is made, so it
     * uses the value at that moment.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        final FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // angle packed into a byte (256 steps per full turn)
                byte xRot = (byte) ((int) (getNmsEntity().cE() * 256.0F / 360.0F));
                // Example: a cE() of 90 gives 90 * 256 / 360 = 64, while 270 gives 192, which the
                // byte cast stores as -64.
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

    /**
     * Always false here, and the matching setter ignores its argument; subclasses may override
     * both.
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
        return !getNmsEntity().bf();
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
     * While watched, compares newAudience with the current list. Players found only in the new
     * list get the bundle packet, and players found only in the old list get the destroy packet.
     * Each packet is built at most once and reused for every player in its group, and it is not
     * built at all if that group is empty. Example: with old [A, B] and new [B, C], C gets the
     * bundle, A gets the destroy packet, and the list becomes [B, C].
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }

                // Reset so the destroy packet is built separately and the bundle is not reused for
                // leaving players.
                cachedPacket = null;
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // Runs whether or not the entity is watched, so while unwatched the audience changes
            // without any packets being sent.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    /**
     * Returns the shared list itself rather than a copy, so it reflects later setAudience calls.
     */
    @Override
    public List<Player> getAudience()	 {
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
     * Only changes the flag and sends nothing, so players already in the audience get no packets
     * from this call.
     */
    @Override
    public void setBeingWatched(boolean beingWatched) {
        this.beingWatched = beingWatched;
    }

    /**
     * These flag setters send nothing; they only lower or raise the flag that the has methods
     * report.
     */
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
