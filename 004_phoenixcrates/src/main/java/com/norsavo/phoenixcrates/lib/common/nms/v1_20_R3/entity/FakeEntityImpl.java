/*
 * Wraps a server-side entity object as a fake entity. Setters change that object and raise one of
 * four change flags, and the prepare methods turn its current state into wrapped packets. The
 * flags stay true until a caller resets them through the set*Changed methods, so an outside loop
 * can decide which packets to resend. The audience list and the beingWatched flag drive
 * setAudience, which sends spawn data to players who join the list and destroy packets to players
 * who leave it. Setters return this so calls can be chained.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_20_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    // Fake Entity Fields
    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Synchronized wrapper; setAudience locks it for its whole compare-and-replace, so threads
     * that also lock it see the old or the new audience, never a half-built one.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());

    /**
     * Gates setAudience: while false, the audience list is replaced without any packet being sent.
     */
    protected boolean beingWatched;

    /**
     * None of the four change flags is ever cleared inside this class; callers reset them with the
     * matching set*Changed(false).
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;

    /**
     * Stored and returned only; this class never compares anything against it.
     */
    protected double renderDistance = 20;
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cv();
    }

    /**
     * The same id is given to the destroy and metadata packets built from this entity.
     */
    @Override
    public int getId() {
        return nmsEntity.ah();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * The cast requires a CraftWorld; any other World throws ClassCastException before the entity
     * is added.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * Goes through the three setters, so positionChanged is raised even when the location matches
     * the current one.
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
        nmsEntity.d(x, y, z);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.r(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.s(pitch);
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

    @Override
    public FakeEntityImpl setCustomName(String name) {
        nmsEntity.b(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    /**
     * Holds at most one passenger. Any existing list r is emptied first, raising passengerChanged
     * only if it held something, so null simply clears. The clearing runs before the type check,
     * so a FakeEntity that is not a FakeEntityImpl makes Validate.isTrue throw
     * IllegalArgumentException after r is already empty.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        if(getNmsEntity().r.size() > 0) {
            getNmsEntity().r = ImmutableList.of();
            passengerChanged = true;
        }

        if(other == null) return this;
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl)other;
        getNmsEntity().r = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.o(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    /**
     * Maps by constant name, so every Pose needs an EntityPose constant of the same name or
     * valueOf throws IllegalArgumentException.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    /**
     * e receives the inverse of flag, and hasGravity inverts aT() on the way back, so
     * setGravity(true) passes false.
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
     * Raises both the metadata and the position flag, so flag-driven callers treat it as both
     * kinds of change.
     */
    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().c(onGround);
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
        return nmsEntity.bO();
    }

    /**
     * Validate.isTrue turns a wrong runtime type into IllegalArgumentException with a message,
     * before the cast can fail.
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
        return nmsEntity.al();
    }

    /**
     * Each prepare method builds a new wrapper on every call, read from the entity's state at that
     * moment.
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
     * Bundles the teleport packet with a head-rotation packet. The anonymous wrapper builds its
     * packet anew on each getPacket call, whereas the teleport wrapper builds its packet once when
     * it is created.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // Scales co() by 256/360 into one byte: 90 gives 64, and 270 gives 192, which the
                // byte cast stores as -64.
                byte xRot = (byte) ((int) (FakeEntityImpl.this.getNmsEntity().co() * 256f / 360f));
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

    /**
     * Always false, and the setter below does nothing, so this class itself never reports an
     * equipment change.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean value) {}

    @Override
    public boolean hasGravity() {
        return !getNmsEntity().aT();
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
     * newAudience must not be null. When watched, players new to the list get the bundle packet
     * and players dropped from it get a destroy packet. Each packet is built only if some player
     * needs it, then reused for the rest. Example: old [A, B], new [B, C] sends the bundle to C, a
     * destroy to A, and nothing to B.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    if(!audience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }
                // Reset so the destroy packet is built on its own, not taken from the bundle
                // above.
                cachedPacket = null;
                for (Player player : audience) {
                    if(!newAudience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The list is replaced whether or not packets were sent, so an unwatched entity still
            // tracks its audience.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    /**
     * Returns the synchronized list itself, not a copy; the lock is held only while returning it.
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
     * Only stores the flag; this class reads it back only through isDead.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
