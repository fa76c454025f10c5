/*
 * Wraps a server-side NMS entity so that its state can be shown to chosen players through packets.
 * Each setter changes the NMS entity directly and raises one or more of four dirty flags
 * (position, metadata, passenger, velocity). Callers read those flags with the has...Changed
 * methods and reset them with the set...Changed methods. The prepare... methods build packet
 * wrappers around this entity. The audience list records which players have been shown the entity,
 * and while beingWatched is true setAudience sends packets for the players added to or dropped
 * from it. Setters return this, so calls can be chained.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets.WrappedSpawnEntityPacket;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_15_R1.DataWatcher;
import net.minecraft.server.v1_15_R1.Entity;
import net.minecraft.server.v1_15_R1.EntityPose;
import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityHeadRotation;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;

    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Players who have been shown this entity. It is a synchronized list, and setAudience and
     * getAudience also lock on it, so the compare-and-replace in setAudience happens as one step.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());

    /**
     * Gates sending in setAudience: while this is false, audience changes only update the list.
     */
    protected boolean beingWatched;
    /**
     * The dirty flags are raised by the setters below and cleared only through the matching
     * set...Changed methods; they never send anything themselves.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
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
     * Registers the NMS entity in the server world through the CraftWorld handle, so world must be
     * a CraftWorld. Unlike the setters, this raises no dirty flag.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addEntity(nmsEntity, reason);
    }

    /**
     * Body yaw takes the location's yaw and head pitch takes its pitch, and each delegated setter
     * raises positionChanged. FakeLivingEntityImpl overrides this to set the head yaw as well.
     */
    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        this.setPosition(location.getX(), location.getY(), location.getZ());
        this.setBodyYaw(location.getYaw());
        this.setHeadPitch(location.getPitch());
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

    /**
     * Replaces the passenger rather than adding one. Existing passengers are dropped first and
     * passengerChanged is raised, so setPassenger(null) leaves no passengers. At most one
     * passenger is kept, and its NMS entity goes straight into the passenger list.
     */
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        if (this.getNmsEntity().passengers.size() > 0) {
            this.getNmsEntity().passengers.clear();
            passengerChanged = true;
        }

        if (other == null)
            return this;

        // Validate throws IllegalArgumentException for any other FakeEntity implementation, since
        // only this class exposes the NMS entity needed for the list.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) other;

        this.getNmsEntity().passengers.clear();
        this.getNmsEntity().passengers.add(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        nmsEntity.setMot(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    /**
     * The Pose is mapped to EntityPose by constant name, and the NMS setPose is called
     * reflectively. Any failure, including a name with no EntityPose match, is printed and
     * swallowed; metadataChanged is raised either way.
     */
    @Override
    public FakeEntity setPose(Pose pose) {
        try {
            Method method = Entity.class.getDeclaredMethod("setPose", EntityPose.class);
            method.setAccessible(true);
            method.invoke(nmsEntity, EntityPose.valueOf(pose.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // Gravity is stored inverted, as the NMS no-gravity flag; hasGravity inverts it back.
        this.getNmsEntity().setNoGravity(!flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        this.getNmsEntity().setSilent(silent);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        // Raises both flags, so the change is reported through both the metadata check and the
        // position check.
        this.getNmsEntity().onGround = onGround;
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
        return nmsEntity.isVehicle();
    }

    /**
     * This method and asLivingEntity check the runtime type before downcasting. On a mismatch,
     * Validate throws IllegalArgumentException instead of a ClassCastException.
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

    /**
     * Bundles the teleport packet with a head-rotation packet, so that both are sent together as
     * one FakePacket.
     */
    @Override
    public FakePacket prepareTeleportPacket() {
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Degrees are scaled to 256 steps per full turn and narrowed to a byte.
                        // For example, 90 gives 64, and 270 gives 192, which the cast wraps to
                        // -64. The angle is read when getPacket runs, not when the bundle is
                        // built.
                        byte xRot = (byte) (FakeEntityImpl.this.getNmsEntity().getHeadRotation() * 256.0F / 360.0F);
                        return new PacketPlayOutEntityHeadRotation(FakeEntityImpl.this.getNmsEntity(), xRot);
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
     * The base entity has no equipment, so it always reports no change and ignores resets.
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
     * Sends packets only for the difference between the old and new audience, and only while
     * beingWatched. Each added player gets the packet from prepareBundlePacket, and each dropped
     * player gets the destroy packet. Each packet is built lazily, at most once per call, and
     * reused for every recipient. For example, old [A, B] and new [B, C] sends the bundle to C,
     * the destroy packet to A, and nothing to B.
     */
    @Override
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if (isBeingWatched()) {
                FakePacket cachedPacket = null;
                for (Player player : newAudience) {
                    if (!this.audience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = this.prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }
                // Reset so that the destroy packet gets its own lazy build instead of reusing the
                // bundle.
                cachedPacket = null;
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null)
                            cachedPacket = this.prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }
            // Contents are copied into the existing list rather than swapping the reference, so
            // the object that setAudience and getAudience lock on stays the same.
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    /**
     * Returns the live synchronized list, not a copy. The lock is held only for the return itself,
     * so a caller that iterates the list must synchronize on it.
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

    /**
     * Only stores the flag. No spawn or destroy packets are sent, so toggling it changes nothing
     * for current viewers until the next setAudience call.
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
