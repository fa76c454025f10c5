/*
 * Wraps a server-side NMS entity for the v1_12_R1 server so it can be shown to chosen players
 * through packets. Setters write straight into the NMS entity and raise one of four change flags.
 * An outside caller reads these flags through the has... methods, clears them with the matching
 * set...Changed methods and picks which prepare...Packet to send. The audience list records who
 * currently sees the entity. setAudience compares that list with a new one and, while beingWatched
 * is true, sends spawn data to newcomers and destroy packets to leavers.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_12_R1.DataWatcher;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityHeadRotation;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * Players who currently see the entity; the list's own monitor also guards the whole
     * compare-and-replace in setAudience.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * While false, setAudience only updates the list and sends no packets.
     */
    protected boolean beingWatched;
    /**
     * Dirty flags: setters raise them and only the public set...Changed methods lower them;
     * setOnGround raises both position and metadata.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Default of 20; this class only stores and returns it and never reads it itself.
     */
    protected double renderDistance = 20;
    /**
     * Written only through setDead and read only through isDead; no other method here consults it.
     */
    protected boolean dead;

    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, Entity entity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = entity;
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
        return type.getNetworkId();
    }

    /**
     * Unlike the packet methods, this puts the NMS entity into the server world itself through the
     * CraftWorld handle, tagged with the given spawn reason.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason spawnReason) {
        ((CraftWorld) world).getHandle().addEntity(this.nmsEntity, spawnReason);
    }

    /**
     * The location's yaw becomes body yaw and its pitch becomes head pitch; each of the three
     * setters raises positionChanged.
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
        this.nmsEntity.setCustomName(name);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity entity) {
        // Existing passengers are dropped first and the flag is raised only if there were any, so
        // a null call on an entity with no passengers leaves passengerChanged as it was.
        if (!getNmsEntity().passengers.isEmpty()) {
            getNmsEntity().passengers.clear();
            this.passengerChanged = true;
        }
        // A null argument therefore only removes passengers.
        if (entity == null) return this;

        // The passenger must be this class so its NMS entity can be attached; afterwards the NMS
        // list holds exactly that one passenger.
        Validate.isTrue(entity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl causted = (FakeEntityImpl) entity;

        getNmsEntity().passengers.clear();
        getNmsEntity().passengers.add(causted.getNmsEntity());
        this.passengerChanged = true;
        return this;
    }

    /**
     * Writes the NMS motion fields directly; the velocity packet is built from these.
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
     * Gravity is stored inverted as the NMS no-gravity flag, so setGravity(true) clears no-gravity
     * and hasGravity inverts it back.
     */
    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        this.getNmsEntity().setNoGravity(!flag);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        this.getNmsEntity().setSilent(silent);
        this.metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        this.getNmsEntity().onGround = onGround;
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
        return this.nmsEntity.isVehicle();
    }

    /**
     * Validate.isTrue checks the runtime type before the cast; the same pattern follows in
     * asLivingEntity.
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
        return this.nmsEntity.getBukkitEntity();
    }

    /**
     * Read by WrappedEntityMetadataPacket to build the metadata packet from the watched values.
     */
    public DataWatcher getDataWatcher() {
        return this.nmsEntity.getDataWatcher();
    }

    @Override
    public FakePacket prepareSpawnPacket() {
        // The spawn packet carries the network id of this entity's type alongside the NMS entity.
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // Passes true, so the metadata packet is built with packAll set.
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        // A teleport alone does not carry head rotation, so both packets go together as one bundle
        // and are sent to a player together.
        FakePacketsBundle bundle = new FakePacketsBundle();
        // Unlike the other wrappers, this one builds a new packet on each getPacket call, so the
        // head rotation is read at send time rather than when the bundle is prepared.
        bundle.addPackets(new WrappedEntityTeleportPacket(this), new WrappedPacket() {
            @Override
            public Packet<?> getPacket() {
                // Degrees map to a 256-step byte angle: 90 degrees gives 90 * 256 / 360 = 64,
                // while 270 gives 192, which the byte cast stores as -64.
                byte xRot = (byte) (int) (getNmsEntity().getHeadRotation() * 256.0F / 360.0F);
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
     * This class keeps no equipment state: the flag always reads false and setting it has no
     * effect.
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

    @Override
    public void setAudience(List<Player> newAudience) {
        // The monitor is held across both loops and the final copy, so the list stays fixed
        // between the comparisons and the replacement.
        synchronized (this.audience) {
            if (isBeingWatched()) {
                // Packets are built lazily, at most once per loop, and reused for every player who
                // needs them; if nobody joins or leaves, none are built.
                FakePacket cachedPacket = null;

                // Players in the new list but not the old one receive the packet from
                // prepareBundlePacket.
                for (Player player : newAudience) {
                    if (!this.audience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareBundlePacket();
                        cachedPacket.sendPacket(player);
                    }
                }

                // Reset so the leaving loop builds its own destroy packet instead of reusing the
                // bundle.
                cachedPacket = null;

                // Players in the old list but not the new one get the shared destroy packet; with
                // old [A, B] and new [B, C], C gets the bundle and A gets the destroy packet.
                for (Player player : this.audience) {
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) cachedPacket = prepareDestroyPacket();
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The list is refilled in place rather than reassigned, so a reference obtained from
            // getAudience shows the new contents.
            this.audience.clear();
            this.audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (this.audience) {
            // Returns the live synchronized list itself, not a copy.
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

    /**
     * Exposed so the packet wrappers and passenger handling can reach the underlying NMS entity.
     */
    public Entity getNmsEntity() {
        return this.nmsEntity;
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
