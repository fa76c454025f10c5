/*
 * Wraps a server-side entity as an entity that clients see only through packets. Setters change
 * the wrapped entity and raise dirty flags for position, metadata, passengers and velocity, and
 * the prepare methods build packets from the entity's current state. The flags stay raised until
 * the matching set...Changed(false) call clears them; the only packets this class sends itself go
 * out from setAudience. The audience list holds the players who should see the entity, and the
 * as... methods cast to the living, equipable and armor stand subclasses.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets.WrappedSpawnEntityPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_16_R2.DataWatcher;
import net.minecraft.server.v1_16_R2.Entity;
import net.minecraft.server.v1_16_R2.EntityPose;
import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutEntityHeadRotation;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Synchronized wrapper; setAudience and getAudience also lock on this list, so the
     * compare-and-replace in setAudience runs as one step against other lockers.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Gates setAudience: while false, changing the audience sends no spawn or destroy packets.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags are raised by the setters below and lowered only through the matching
     * set...Changed(false) methods.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20; this class only stores and returns it.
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
     * Registers the wrapped entity in the real server world with the given reason; the cast means
     * a World that is not a CraftWorld throws ClassCastException.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Location yaw becomes body yaw and location pitch becomes head pitch; each of the three
        // calls raises positionChanged.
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
        nmsEntity.yaw = yaw;
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.pitch = pitch;
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        nmsEntity.setInvisible(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        nmsEntity.setCustomNameVisible(flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String name) {
        nmsEntity.setCustomName(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // An existing passenger is removed and flagged even when other is null, so passing null
        // dismounts; with no passenger and null, nothing is flagged.
        if(getNmsEntity().passengers.size() > 0) {
            getNmsEntity().passengers.clear();
            passengerChanged = true;
        }
        if(other == null)
            return this;
        // Only another FakeEntityImpl can ride, because its wrapped entity is what gets added;
        // anything else throws IllegalArgumentException.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl)other;
        getNmsEntity().passengers.clear();
        // The list was just cleared, so this method leaves at most one passenger.
        getNmsEntity().passengers.add(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.setMot(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        // Maps by constant name, so a Pose with no same-named EntityPose throws
        // IllegalArgumentException.
        getNmsEntity().setPose(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The wrapped entity stores the inverse, so true here means gravity on and noGravity
        // false.
        getNmsEntity().setNoGravity(!flag);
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
        // Unlike the other setters it raises two flags, so both a metadata update and a position
        // update are marked as due.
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
        // Throws IllegalArgumentException unless this object was created as that subclass; the two
        // casts below follow the same rule.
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
        Validate.isTrue(this instanceof FakeEquipableEntityImpl, "This entity is not an equipable entity");
        return (FakeEquipableEntityImpl) this;
    }

    @Override
    public org.bukkit.entity.Entity getBukkitEntity() {
        return nmsEntity.getBukkitEntity();
    }

    /**
     * Not part of the FakeEntity interface; exposes the wrapped entity's synced data holder
     * directly.
     */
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
        // Bundles a teleport with a head rotation packet so the two are handled as one packet.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Converts degrees to 1/256-turn steps: 90 degrees gives 64, and 270 gives
                        // 192, which the byte cast stores as -64 with the same low bits. The
                        // rotation is read each time getPacket runs, not when the bundle is built.
                        byte xRot = (byte)(getNmsEntity().getHeadRotation() * 256.0F / 360.0F);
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
     * Plain entities have no equipment, so this always reports false; FakeEquipableEntityImpl
     * overrides this and the setter below.
     */
    @Override
    public boolean hasEquipmentChanged() {
        return false;
    }

    /**
     * Ignores the value for the same reason.
     */
    @Override
    public void setEquipmentChanged(boolean value) {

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
        // Holding the list's lock keeps other code locking on it from seeing the list half
        // replaced.
        synchronized (audience) {
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                // Players who are new to the audience get the full bundle. It is built on the
                // first such player and reused for the rest, so nothing is built if nobody joins.
                for(Player player : newAudience) {
                    if(!audience.contains(player)) {
                        if(cachedPacket == null)
                            cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }
                // Reset so the destroy pass builds its own packet instead of resending the spawn
                // bundle.
                cachedPacket = null;
                // Players dropped from the audience share one destroy packet. Example: old [A, B]
                // and new [B, C] sends the bundle to C and destroy to A, leaving B untouched.
                for(Player player : audience) {
                    if(!newAudience.contains(player)) {
                        if(cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // Replaced even when not watched, so the next watched call compares against this list.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // Returns the live synchronized list itself, not a copy; the lock covers only this return,
        // so callers that iterate the list must synchronize on it themselves.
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
     * Not an interface override; it only stores the flag that isDead reads.
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
