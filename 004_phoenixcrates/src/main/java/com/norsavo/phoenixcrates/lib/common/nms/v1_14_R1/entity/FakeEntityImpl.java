/*
 * Wraps a 1.14 NMS entity as a fake entity, changed through chained setters and shown to players
 * through packets. Each setter writes straight into the NMS entity and raises a dirty flag for
 * position, metadata, passengers or velocity. The flag stays raised until the matching setter is
 * called with false. The prepare methods turn the entity's current state into wrapped packets.
 * setAudience keeps the viewer list and, while beingWatched is true, spawns the entity for players
 * who join and destroys it for players who leave. Every change to the shared audience list happens
 * while holding that list's lock.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets.WrappedSpawnEntityPacket;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_14_R1.DataWatcher;
import net.minecraft.server.v1_14_R1.Entity;
import net.minecraft.server.v1_14_R1.EntityPose;
import net.minecraft.server.v1_14_R1.Packet;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityHeadRotation;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_14_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

@SuppressWarnings("Duplicates")
public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;

    /**
     * Players who currently see this entity. It is a synchronized list, and setAudience also locks
     * on it so that the diff and the replacement happen as one step.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only when this is true does setAudience send spawn and destroy packets; otherwise it just
     * records the new list.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags: the setters raise them, and they stay true until the matching setter is called
     * with false.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20 blocks; this class only stores it through its getter and setter.
     */
    protected double renderDistance = 20d;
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

    @Override
    @SuppressWarnings("ConstantConditions")
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addEntity(this.nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Yaw and pitch go through their own setters, so positionChanged is raised three times;
        // the result is the same as raising it once.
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

    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // Any existing passengers are dropped first, and that alone raises passengerChanged, so
        // passing null dismounts and still marks a change. If the list is already empty and other
        // is null, the flag is left untouched.
        if (getNmsEntity().passengers.size() > 0) {
            getNmsEntity().passengers.clear();
            this.passengerChanged = true;
        }
        if (other == null) return this;

        // Only another FakeEntityImpl can ride this one, because its NMS entity is what gets put
        // in the passenger list; any other FakeEntity fails Validate with an
        // IllegalArgumentException.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) other;

        // The list is cleared again before adding, so the entity keeps exactly one passenger
        // whatever happened above.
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

    @Override
    public FakeEntity setPose(Pose pose) {
        try {
            // The NMS setPose is reached through reflection and setAccessible. The Pose constant
            // is matched to EntityPose by name, so both enums must use the same constant names. If
            // the lookup, valueOf or invoke throws, the stack trace is printed and metadataChanged
            // is still raised.
            Method method = Entity.class.getDeclaredMethod("setPose", EntityPose.class);
            method.setAccessible(true);
            method.invoke(this.nmsEntity, EntityPose.valueOf(pose.name()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The NMS flag is the inverse, so setGravity(true) stores noGravity as false; hasGravity
        // flips it back.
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
        getNmsEntity().onGround = onGround;
        this.metadataChanged = true;
        this.positionChanged = true; // Force send position packet
        return this;
    }

    @Override
    public Location getLocation() {
        return this.nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.isVehicle();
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
        return nmsEntity.getBukkitEntity();
    }

    public DataWatcher getDataWatcher() {
        return nmsEntity.getDataWatcher();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    /**
     * packAll is passed as true, so the packet asks for the whole set of watcher values rather
     * than only the dirty ones.
     */
    @Override
    public FakePacket prepareMetadataPacket() {
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    @SuppressWarnings("Convert2Lambda")
    public FakePacket prepareTeleportPacket() {
        // A teleport on its own does not turn the head, so a head-rotation packet is bundled after
        // it.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // getPacket runs on each send, so it reads the head rotation at send time,
                        // not at prepare time. The angle is scaled from 360 degrees to 256 steps:
                        // 90 degrees gives 64, and 180 gives 128, which the byte cast turns into
                        // -128.
                        byte headRotation = (byte) ((int) (getNmsEntity().getHeadRotation() * 256.0F / 360.0F));
                        return new PacketPlayOutEntityHeadRotation(getNmsEntity(), headRotation);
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

    @Override
    @SuppressWarnings("Duplicates")
    public void setAudience(List<Player> newAudience) {
        synchronized (audience) {
            if (isBeingWatched()) {
                // only send packets when an entity is being watched by players,
                // completly useless otherwise

                // if a player is present in the new audience list but not in the current list,
                // he needs to receive the bundle packet.
                FakePacket cachedPacket = null;
                // A player who is new to the list gets the full bundle from prepareBundlePacket.
                // The bundle is built lazily on the first newcomer and reused for the rest, so
                // nothing is built when nobody joins.
                for (Player player : newAudience) {
                    if (!audience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }

                // if a player is in the current list but not in the new one,
                // they have to be removed by sending the destroy packet.
                cachedPacket = null; // reset cached packet
                // A player who has left the new list gets one shared destroy packet, built only if
                // someone actually left.
                for (Player player : audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // update the list of players that can watch the current entity
            audience.clear();
            audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // This returns the backing synchronized list itself, so callers see later changes. Anyone
        // who iterates it must lock on it themselves.
        synchronized (this.audience) {
            return this.audience;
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
