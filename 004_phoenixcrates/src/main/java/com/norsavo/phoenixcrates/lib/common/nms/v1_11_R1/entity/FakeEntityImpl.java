/*
 * Wraps an NMS entity so it can be shown to chosen players through packets. Setters write straight
 * into the NMS entity and raise one of four dirty flags: position, metadata, passenger or
 * velocity. Callers read these flags through the has*Changed methods and clear them through the
 * set*Changed methods, which tells them which prepare*Packet result to send. The audience list
 * holds the players who should see the entity. setAudience compares it with a new list and, while
 * the entity is marked as watched, spawns it for newcomers and destroys it for players who left.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets.WrappedSpawnEntityPacket;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.v1_11_R1.DataWatcher;
import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityHeadRotation;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    protected final JavaPlugin plugin;
    protected final FakeEntityType type;
    protected final Entity nmsEntity;
    /**
     * The wrapper from Collections.synchronizedList locks on itself, so the synchronized blocks in
     * setAudience and getAudience share one lock with the list's own methods.
     */
    private List<Player> audience = Collections.synchronizedList(new ArrayList<>());
    /**
     * Gates setAudience: spawn and destroy packets go out only while this is true, otherwise the
     * list is just replaced.
     */
    protected boolean beingWatched;
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20.0; this class only stores and returns it.
     */
    protected double renderDistance = 20D;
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

    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld)world).getHandle().addEntity(nmsEntity, reason);
    }

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Location yaw becomes body yaw and pitch becomes head pitch, and each of the three
        // setters raises positionChanged.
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
    public FakeEntityImpl setInvisible(boolean value) {
        nmsEntity.setInvisible(value);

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
        nmsEntity.setCustomName(name);

        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setPassenger(FakeEntity fakeEntity) {
        // Clearing counts as a change only when riders existed, so setPassenger(null) on an entity
        // with no passengers leaves passengerChanged untouched.
        if(getNmsEntity().passengers.size() > 0){
            getNmsEntity().passengers.clear();
            passengerChanged = true;
        }

        // Null means dismount everything, already done above.
        if(fakeEntity == null)
            return this;

        // Only FakeEntityImpl exposes the NMS entity needed as a rider, so any other FakeEntity
        // implementation fails Validate here.
        Validate.isTrue(fakeEntity instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");
        FakeEntityImpl casted = (FakeEntityImpl) fakeEntity;

        getNmsEntity().passengers.clear();
        // At most one rider is kept: the list is emptied before the new one is added.
        getNmsEntity().passengers.add(casted.getNmsEntity());

        passengerChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setVelocity(Vector velocity) {
        nmsEntity.motX = velocity.getX();
        nmsEntity.motY = velocity.getY();
        nmsEntity.motZ = velocity.getZ();

        velocityChanged = true;
        return this;
    }

    @Override
    public FakeEntity setPose(Pose pose) {
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean gravity) {
        // NMS stores the inverse flag, so setGravity(true) becomes setNoGravity(false); hasGravity
        // inverts it back.
        getNmsEntity().setNoGravity(!gravity);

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
        getNmsEntity().onGround = onGround;

        // The chained assignment raises both flags, because ground state is marked as both a
        // metadata change and a position change.
        metadataChanged = positionChanged = true;
        return this;
    }

    @Override
    public Location getLocation() {
        // Reads through the Bukkit view of the same NMS entity, so it reflects coordinates and
        // angles written by the setters.
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.isVehicle();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Fails through Validate instead of a ClassCastException when called on the wrong
        // subclass.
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

    @Override
    public FakePacket prepareTeleportPacket() {
        // Bundles the teleport with a separate head-rotation packet so the head turn is sent
        // alongside the move.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
                new WrappedEntityTeleportPacket(this),
                new WrappedPacket() {
                    @Override
                    public Packet<?> getPacket() {
                        // Converts degrees into protocol angle units of 1/256 turn: 90 becomes 64,
                        // and 270 becomes 192, which wraps to -64 as a byte and gives the same
                        // angle; the int cast drops fractions. Because this runs inside getPacket,
                        // it reads the head rotation at the moment the packet is produced, not
                        // when the bundle was built.
                        byte xRot = (byte)((int) (FakeEntityImpl.this.getNmsEntity().getHeadRotation() * 256.0F / 360.0F));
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
    public FakePacket prepareEventPacket(byte status) {
        return new WrappedEntityEventPacket(this, status);
    }

    @Override
    public boolean hasEquipmentChanged() {
        // The base class has no equipment, so it reports false and ignores the setter;
        // FakeEquipableEntityImpl overrides both.
        return false;
    }

    @Override
    public void setEquipmentChanged(boolean equipmentChanged) {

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
        synchronized (audience){
            // When the entity is not watched, no packets are sent and only the stored list
            // changes.
            if(isBeingWatched()) {
                FakePacket cachedPacket = null;
                // The spawn bundle is built lazily on the first newcomer and reused for every
                // other newcomer; if there are none, it is never built. contains is a linear scan,
                // so the cost grows with the product of both list sizes.
                for (Player p : newAudience) {
                    if (!audience.contains(p)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareBundlePacket();
                        }

                        cachedPacket.sendPacket(p);
                    }
                }

                // Resetting the cache makes leaving players get a destroy packet rather than the
                // spawn bundle cached above.
                cachedPacket = null;
                for (Player p : audience) {
                    if (!newAudience.contains(p)) {
                        if (cachedPacket == null) {
                            cachedPacket = prepareDestroyPacket();
                        }

                        cachedPacket.sendPacket(p);
                    }
                }
            }

            // The existing list is refilled in place rather than reassigned, so references handed
            // out by getAudience see the new players; the elements are copied, so later edits to
            // newAudience do not leak in.
            this.audience.clear();
            this.audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        synchronized (audience){
            // Returns the live synchronized list, not a copy; a caller iterating it must hold the
            // list's lock itself, as the synchronizedList contract requires.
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

    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
