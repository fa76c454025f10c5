/*
 * Wraps a server entity object so it can be shown to chosen players through packets, and can also
 * be added to a real world. Most setters write straight onto the wrapped entity and raise a dirty
 * flag for position, metadata, passengers or velocity. Those flags are read only through the
 * has...Changed methods and cleared only through the matching set...Changed methods. The
 * prepare...Packet methods build wrapped packets from the entity's current state. While
 * beingWatched is true, setAudience compares the old and new player lists and sends spawn or
 * destroy packets to players who join or leave.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_13_R2.DataWatcher;
import net.minecraft.server.v1_13_R2.Entity;
import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityHeadRotation;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Players who currently see this entity; setAudience and getAudience both lock on this list,
     * so one call's compare-and-replace does not interleave with the other.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Decides whether setAudience sends packets at all; it changes only through setBeingWatched.
     */
    protected boolean beingWatched;
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Starts at 20 and is only stored and returned in this class.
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
        return this.nmsEntity.getUniqueID();
    }

    @Override
    public int getId() {
        return this.nmsEntity.getId();
    }

    @Override
    public int getNetworkId() {
        return this.type.getNetworkId();
    }

    /**
     * The world must be a CraftBukkit world for the cast to work, and the same NMS object is
     * added, so the world entity and this wrapper share one state.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addEntity(this.nmsEntity, reason);
    }

    /**
     * The location's yaw becomes the body yaw and its pitch the head pitch, and each of the three
     * calls sets positionChanged; FakeLivingEntityImpl also copies the yaw into the head yaw.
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
        this.nmsEntity.setPosition(x, y, z);
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        this.nmsEntity.yaw = yaw;
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        this.nmsEntity.pitch = pitch;
        this.positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        this.nmsEntity.setInvisible(flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomNameVisible(boolean flag) {
        this.nmsEntity.setCustomNameVisible(flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setCustomName(String name) {
        this.nmsEntity.setCustomName(CraftChatMessage.fromStringOrNull(name));
        this.metadataChanged = true;
        return this;
    }

    /**
     * Existing passengers are removed first, and the flag is raised only if there were any, so
     * passing null removes the rider and reports a change only when one existed. A non-null rider
     * must be a FakeEntityImpl because its NMS entity is added directly, which leaves exactly one
     * passenger.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        if(getNmsEntity().passengers.size() > 0) {
            getNmsEntity().passengers.clear();
            passengerChanged = true;
        }
        if(other == null) return this;
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl)other;
        getNmsEntity().passengers.clear();
        getNmsEntity().passengers.add(casted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    /**
     * Only the motion fields are set; the velocity reaches clients through prepareVelocityPacket
     * once velocityChanged is seen.
     */
    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        this.nmsEntity.motX = vector.getX();
        this.nmsEntity.motY = vector.getY();
        this.nmsEntity.motZ = vector.getZ();
        this.velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        return this;
    }

    /**
     * The NMS entity stores the opposite flag, so true here means gravity is on (noGravity false);
     * hasGravity inverts it back.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        getNmsEntity().setNoGravity(!flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        getNmsEntity().setSilent(silent);
        this.metadataChanged = true;
        return this;
    }

    /**
     * Raises both the metadata and position flags, so a check of either one reports the change.
     */
    @Override
    public FakeEntity setOnGround(boolean onGround) {
        getNmsEntity().onGround = onGround;
        this.metadataChanged = true;
        this.positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        return this.nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return this.nmsEntity.isVehicle();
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
        return this.nmsEntity.getBukkitEntity();
    }

    public DataWatcher getDataWatcher() {
        return this.nmsEntity.getDataWatcher();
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
     * Bundles a teleport packet with a head-rotation packet, so both are sent together to whoever
     * receives the result.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        final FakeEntityImpl instance = this;
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(instance),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // The yaw in degrees is scaled so that 256 steps make a full turn; for
                        // example 90° gives 90*256/360 = 64. It is read when getPacket is called,
                        // not when the bundle is built, so it reflects the rotation at send time.
                        byte xRot = (byte)((instance.getNmsEntity().getHeadRotation() * 256.0F) / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(instance.getNmsEntity(), xRot);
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
     * A plain entity has no equipment, so this always reports false and the setter does nothing;
     * FakeEquipableEntityImpl overrides both.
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
        return !getNmsEntity().isNoGravity();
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

    /**
     * Example: old audience [A, B], new [B, C], while watched. C is sent the packet from
     * prepareBundlePacket, A is sent a destroy packet, and B gets nothing. Each packet is built at
     * most once and only if someone needs it. When not watched, only the stored list is replaced.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (this.audience) {
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                for(Player player : newAudience) {
                    if(this.audience.contains(player)) continue;
                    if(cachedPacket == null) {
                        cachedPacket = prepareBundlePacket();
                    }
                    cachedPacket.sendPacket(player);
                }
                // Cleared so the leaving players get a separately built destroy packet, not the
                // spawn bundle.
                cachedPacket = null;
                for(Player player : this.audience) {
                    if(newAudience.contains(player)) continue;
                    if(cachedPacket == null) {
                        cachedPacket = prepareDestroyPacket();
                    }
                    cachedPacket.sendPacket(player);
                }
            }
            // Contents are copied into the existing list rather than storing newAudience, so the
            // list stays synchronized and the lock object stays the same.
            this.audience.clear();
            this.audience.addAll(newAudience);
        }
    }

    /**
     * Returns the shared synchronized list itself; the lock is released on return, so callers that
     * iterate it must synchronize on it. Changes made through it are what the next setAudience
     * compares against.
     */
    @Override
    public List<Player> getAudience() {
        synchronized (audience) {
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

    /**
     * Callers in this class go through this getter, so FakeLivingEntityImpl's narrower override is
     * what they see.
     */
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
        return dead;
    }

    /**
     * Turning this on sends nothing by itself; packets go out only on later setAudience calls.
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
