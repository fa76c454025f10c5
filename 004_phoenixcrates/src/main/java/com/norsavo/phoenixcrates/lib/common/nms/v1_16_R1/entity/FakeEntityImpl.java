/*
 * Represents an entity backed by an NMS entity whose state is pushed to players through packets.
 * Setters change the NMS entity and raise dirty flags for position, metadata, passengers and
 * velocity. A caller can read those flags through the has and set pairs, send the matching prepare
 * packets and then clear the flags. Each prepare method returns a new wrapper from the v1_16_R1
 * packets package, which is sent per player through FakePacket.sendPacket. setAudience keeps the
 * viewer list; while the entity is watched, it sends the bundle packet to players who join and a
 * destroy packet to players who leave.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets.WrappedSpawnEntityPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_16_R1.DataWatcher;
import net.minecraft.server.v1_16_R1.Entity;
import net.minecraft.server.v1_16_R1.EntityPose;
import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityHeadRotation;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;

    protected final FakeEntityType type;

    protected final Entity nmsEntity;

    /**
     * Players who currently see the entity. setAudience also locks this list explicitly, so the
     * diff and the replacement happen as one step.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());

    /**
     * Dirty flags. Setters only ever raise them, and in this class only the matching set methods
     * lower them, so they stay true until a caller resets them.
     */
    protected boolean beingWatched, positionChanged, metadataChanged, passengerChanged, velocityChanged;

    /**
     * Defaults to 20. This class only stores and returns it.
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
     * The world must be a CraftWorld, or the cast throws ClassCastException. The NMS entity is
     * added to that world's handle with the given spawn reason.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addEntity(nmsEntity, reason);
    }

    /**
     * Maps the location's yaw to body yaw and its pitch to head pitch. Each of the three calls
     * raises positionChanged.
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

    //METADATA section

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
     * Leaves at most one passenger. Existing passengers are cleared first and flagged, so null
     * detaches everyone, while null with no passengers changes nothing. A non-null entity must be
     * a FakeEntityImpl, or Validate throws IllegalArgumentException. Example: a vehicle carrying A
     * that is given B ends up carrying only B, with passengerChanged true.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity entity) {
        if (getNmsEntity().passengers.size() > 0) {
            getNmsEntity().passengers.clear();
            this.passengerChanged = true;
        }
        if(entity == null) return this;
        Validate.isTrue(entity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) entity;
        getNmsEntity().passengers.clear();
        getNmsEntity().passengers.add(casted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        this.nmsEntity.setMot(vector.getX(), vector.getY(), vector.getZ());
        this.velocityChanged = true;
        return this;
    }

    /**
     * Maps by constant name, so EntityPose.valueOf throws IllegalArgumentException if a Pose
     * constant has no NMS constant of the same name.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        getNmsEntity().setPose(EntityPose.valueOf(pose.name()));
        this.metadataChanged = true;
        return this;
    }


    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // NMS stores the inverse, a no-gravity flag, so passing true clears it. hasGravity inverts
        // it back.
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

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        // c(boolean) sets the on-ground flag of the NMS entity
        getNmsEntity().c(onGround);
        // Both flags are raised, so a caller checking either one will resend.
        this.metadataChanged = true;
        this.positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        // Built from the NMS entity's Bukkit view rather than from separately stored fields, so it
        // reflects the latest setPosition, yaw and pitch.
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.isVehicle();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Validate throws IllegalArgumentException when the runtime type does not match, rather
        // than a ClassCastException from the cast.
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
     * Exposes the NMS data watcher that the metadata wrapper packs.
     */
    public DataWatcher getDataWatcher() {
        return nmsEntity.getDataWatcher();
    }

    //PACKETS

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        return new WrappedEntityMetadataPacket(this, true);
    }

    /**
     * Bundles a teleport packet with a head rotation packet. The teleport wrapper is built now,
     * but the anonymous wrapper builds its packet on every getPacket call, so the head rotation is
     * read afresh at each send.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // Converts degrees to a 256-step byte angle. For example, 90 degrees gives 90 *
                // 256 / 360 = 64, and 270 gives 192, which the byte cast wraps to -64.
                byte xRot = (byte) (getNmsEntity().getHeadRotation() * 256.0F / 360.0F);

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
     * The base entity has no equipment, so it always reports false and setEquipmentChanged does
     * nothing.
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
     * Diffs the old and new viewer lists. Only while isBeingWatched is true, each player in
     * newAudience but not in audience gets the bundle packet, and each player only in the old list
     * gets a destroy packet. Each of the two packets is built lazily, at most once, and shared.
     * Example: old [A, B] and new [B, C] sends the bundle to C and a destroy packet to A, and the
     * list becomes [B, C]. The new list is copied in, so later changes to the caller's list are
     * not seen.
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

                // Reset so the destroy packet is built on its own rather than reusing the bundle.
                cachedPacket = null;

                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = prepareDestroyPacket();

                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // Runs whether or not the entity is watched, so an unwatched entity only records its
            // viewers and sends nothing.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    /**
     * Returns the shared synchronized list itself, not a copy. The lock is released on return, so
     * callers iterating it must synchronize on the list, as Collections.synchronizedList requires.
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

    /**
     * Used by setPassenger and the packet builders in this class to reach the NMS entity.
     */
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
     * beingWatched decides whether setAudience sends packets. This class never changes it except
     * through this setter.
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
