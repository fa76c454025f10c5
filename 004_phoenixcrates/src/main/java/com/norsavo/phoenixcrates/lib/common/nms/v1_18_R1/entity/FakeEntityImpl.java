/*
 * Represents an entity shown to players through packets and backed by an NMS entity. Setters write
 * through to the NMS object and raise dirty flags for position, metadata, passengers and velocity;
 * callers read these with the hasXChanged methods and reset them with the setXChanged methods. The
 * prepare methods wrap the NMS entity in FakePacket objects from the v1_18_R1 packets package.
 * setAudience uses those packets to spawn the entity for players who join the audience and to
 * destroy it for players who leave. The audience is a synchronized list guarded by its own lock,
 * and packets go out only while beingWatched is true.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums.Pose;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.packets.FakePacketsBundle;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedEntityEventPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedEntitySetPassengersPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedEntityVelocityPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedPacket;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets.WrappedSpawnEntityPacket;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FakeEntityImpl implements FakeEntity {

    /**
     * type supplies the value returned by getNetworkId and the type id used by the spawn packet,
     * separately from the NMS entity.
     */
    protected final JavaPlugin plugin;
    protected final FakeEntityType type;

    // NMS
    protected final net.minecraft.world.entity.Entity nmsEntity;

    // State
    private List<Player> audience = Collections.synchronizedList(new ArrayList<Player>());
    /**
     * beingWatched gates setAudience: while it is false, an audience change only updates the list
     * and sends no packets.
     */
    protected boolean beingWatched;
    /**
     * Each setter below sets one or more of these dirty flags to true; the matching setXChanged
     * method is the only thing in this class that can set them back to false.
     */
    protected boolean positionChanged;
    protected boolean metadataChanged;
    protected boolean passengerChanged;
    protected boolean velocityChanged;
    /**
     * Defaults to 20 and is only read and written through getRenderDistance and setRenderDistance
     * in this class.
     */
    protected double renderDistance = 20;
    /**
     * dead is only stored here, through setDead, and read back through isDead.
     */
    protected boolean dead;

    /**
     * All three values are stored as given; nearly every method dereferences nmsEntity, so a null
     * one makes them throw NullPointerException.
     */
    public FakeEntityImpl(JavaPlugin plugin, FakeEntityType type, net.minecraft.world.entity.Entity nmsEntity) {
        this.plugin = plugin;
        this.type = type;
        this.nmsEntity = nmsEntity;
    }

    /**
     * ##########################
     * Basic operations
     * ##########################
     **/

    @Override
    public UUID getUniqueId() {
        return nmsEntity.cm();
    }

    @Override
    public int getId() {
        return nmsEntity.ae();
    }

    @Override
    public int getNetworkId() {
        return type.getNetworkId();
    }

    /**
     * world must be a CraftWorld or the cast throws ClassCastException; the NMS entity is then
     * added to the server world with the given spawn reason.
     */
    @Override
    public void addToWorld(World world, CreatureSpawnEvent.SpawnReason reason) {
        ((CraftWorld) world).getHandle().addFreshEntity(nmsEntity, reason);
    }

    /**
     * ##########################
     * Position operations
     * ##########################
     **/

    @Override
    public FakeEntityImpl setPositionAndRotation(Location location) {
        // Yaw goes to setBodyYaw and pitch to setHeadPitch; all three calls raise the same
        // positionChanged flag, so one location update leaves a single pending position change.
        this.setPosition(location.getX(), location.getY(), location.getZ());
        this.setBodyYaw(location.getYaw());
        this.setHeadPitch(location.getPitch());
        return this;
    }

    @Override
    public FakeEntityImpl setPosition(double x, double y, double z) {
        nmsEntity.c(x, y, z);
        // The raised flag is what hasPositionChanged reports, which pairs with
        // prepareTeleportPacket reading the NMS entity.
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setBodyYaw(float yaw) {
        nmsEntity.o(yaw);
        positionChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setHeadPitch(float pitch) {
        nmsEntity.p(pitch);
        positionChanged = true;
        return this;
    }

    /**
     * ##########################
     * Metadata operations
     * ##########################
     **/

    @Override
    public FakeEntityImpl setInvisible(boolean flag) {
        // Each metadata setter writes to the NMS entity and raises metadataChanged, the flag that
        // pairs with prepareMetadataPacket.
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
        // Note: fromStringOrNull will return either the Component or null.
        nmsEntity.a(CraftChatMessage.fromStringOrNull(name));
        metadataChanged = true;
        return this;
    }

    /**
     * ##########################
     * Passenger operations
     * ##########################
     **/
    @Override
    public FakeEntityImpl setPassenger(FakeEntity other) {
        // Any existing entries in au are replaced by an empty list first, so at most one passenger
        // remains after this call, and passengerChanged is raised here only if au held something.
        if (getNmsEntity().au.size() > 0) {
            getNmsEntity().au = ImmutableList.of();
            passengerChanged = true;
        }

        // A null other leaves au empty; if au was already empty, this returns without raising
        // passengerChanged.
        if (other == null) {
            return this;
        }

        // Throws IllegalArgumentException for any other FakeEntity implementation, and by then au
        // has already been emptied by the step above.
        Validate.isTrue(other instanceof FakeEntityImpl, "Fake Entity wrong instance, expected FakeEntityImpl");

        FakeEntityImpl casted = (FakeEntityImpl) other;
        // au now holds exactly the other entity's NMS entity, which prepareSetPassengersPacket
        // later reads through getNmsEntity.
        getNmsEntity().au = ImmutableList.of(casted.getNmsEntity());
        passengerChanged = true;
        return this;
    }

    /**
     * ##########################
     * Velocity operations
     * ##########################
     **/

    @Override
    public FakeEntityImpl setVelocity(Vector vector) {
        // The Bukkit vector's components go unchanged to nmsEntity.n, and velocityChanged pairs
        // with prepareVelocityPacket.
        nmsEntity.n(vector.getX(), vector.getY(), vector.getZ());
        velocityChanged = true;
        return this;
    }

    /**
     * ##########################
     * Misc operations
     * ##########################
     **/

    @Override
    public FakeEntity setPose(Pose pose) {
        // The Pose constant is matched to EntityPose by name, so any Pose whose name is missing
        // from EntityPose makes valueOf throw IllegalArgumentException.
        this.getNmsEntity().b(EntityPose.valueOf(pose.name()));
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntityImpl setGravity(boolean flag) {
        // The negated flag is passed, and hasGravity below likewise negates what it reads from
        // aM(): setGravity(true) passes false to e.
        this.getNmsEntity().e(!flag);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setSilent(boolean silent) {
        this.getNmsEntity().d(silent);
        metadataChanged = true;
        return this;
    }

    @Override
    public FakeEntity setOnGround(boolean onGround) {
        // onGround counts as both metadata and position, so this setter raises both flags.
        this.getNmsEntity().c(onGround);
        metadataChanged = true;
        positionChanged = true;
        return this;
    }

    /**
     * ##########################
     * Misc methods
     * ##########################
     **/
    @Override
    public Location getLocation() {
        return nmsEntity.getBukkitEntity().getLocation();
    }

    @Override
    public boolean isVehicle() {
        return nmsEntity.bG();
    }

    @Override
    public FakeArmorStandEntityImpl asArmorStand() {
        // Validate.isTrue throws IllegalArgumentException with this message when this object is
        // not the requested subtype, so the cast that follows cannot fail.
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
     * WrappedEntityMetadataPacket needs this data watcher together with getId to build its packet.
     */
    public DataWatcher getDataWatcher() {
        return this.nmsEntity.ai();
    }

    /**
     * ##########################
     * Packet preparation
     * ##########################
     **/

    @Override
    public FakePacket prepareSpawnPacket() {
        // Uses the generic spawn wrapper, which adds the FakeEntityType network id to the NMS
        // entity.
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        // Passes true as packAll to the metadata wrapper.
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        // The teleport and a head-rotation packet travel in one bundle; the teleport wrapper is
        // built now, while the anonymous wrapper computes its angle on each getPacket call and so
        // uses the value at send time.
        FakePacketsBundle bundle = new FakePacketsBundle();
        bundle.addPackets(
            new WrappedEntityTeleportPacket(this),
            new WrappedPacket() {
                @Override
                public Packet<?> getPacket() {
                    // The float from ce() is scaled by 256/360 to fit a byte: 90 gives 64, and 270
                    // gives 192, which the byte cast stores as -64.
                    byte xRot = (byte) ((getNmsEntity().ce() * 256.0F) / 360.0F);
                    return new PacketPlayOutEntityHeadRotation(getNmsEntity(), xRot);
                }
            }
        );
        return bundle;
    }

    @Override
    public FakePacket prepareDestroyPacket() {
        // setAudience sends this packet to players who leave the audience.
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
     * This class reports no equipment change and ignores setEquipmentChanged; it tracks only the
     * position, metadata, passenger and velocity flags.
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
        return !getNmsEntity().aM(); // NMS stores the inverse flag (no gravity)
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
        // The whole diff and the list replacement run under the audience lock, so a concurrent
        // getAudience or setAudience waits until the list holds newAudience.
        synchronized (audience) {
            if (this.isBeingWatched()) { // Only send packets while the entity is being watched
                // Each packet is built at most once per call and reused for every player who needs
                // it: old [A,B] and new [B,C] send the bundle to C, the destroy packet to A and
                // nothing to B.
                FakePacket cachedPacket = null;
                for (Player player : newAudience) { // Spawn for players that joined the audience
                    if (!this.audience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = this.prepareBundlePacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }
                cachedPacket = null;
                for (Player player : this.audience) { // Destroy for players that left the audience
                    if (!newAudience.contains(player)) {
                        if (cachedPacket == null) {
                            cachedPacket = this.prepareDestroyPacket();
                        }
                        cachedPacket.sendPacket(player);
                    }
                }
            }

            // The list is replaced even while not watched, so the next setAudience diffs against
            // this state; the players are copied into the existing list, and newAudience itself is
            // not kept.
            this.audience.clear();
            this.audience.addAll(newAudience);
        }
    }

    @Override
    public List<Player> getAudience() {
        // Returns the synchronized list itself, and the lock covers only the return, so callers
        // that iterate it must synchronize on it themselves, as Collections.synchronizedList
        // requires.
        synchronized (audience) {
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

    /**
     * Gives the packet wrappers the raw NMS entity they build their packets from.
     */
    public net.minecraft.world.entity.Entity getNmsEntity() {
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
     * Setting this to true sends nothing by itself; only later setAudience calls send packets.
     */
    @Override
    public void setBeingWatched(boolean beingWatched) {
        this.beingWatched = beingWatched;
    }

    /**
     * These setters are the only place in this class where a dirty flag can be set back to false.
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
