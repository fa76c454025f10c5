// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): an entity. Its state lives in its Bukkit view (a stand-in server entity)\n// and in the fields here; the obfuscated names are the ones the v1_20_R2 code calls.
package net.minecraft.world.entity;

import com.google.common.collect.ImmutableList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.WorldServer;

import org.bukkit.Location;
import org.bukkit.util.Vector;

import standin.server.entity.StandInEntity;

public class Entity {
    private final WorldServer world;
    private final StandInEntity bukkitEntity;
    private final DataWatcher dataWatcher = new DataWatcher(this);
    private boolean invisible;
    private boolean onGround;
    private EntityPose pose = EntityPose.STANDING;

    /**
     * The passengers, replaced as a whole.
     */
    public List<Entity> r = ImmutableList.of();

    public Entity(WorldServer world, StandInEntity bukkitEntity) {
        this.world = world;
        this.bukkitEntity = bukkitEntity;
    }

    public WorldServer getWorld() {
        return world;
    }

    public StandInEntity getBukkitEntity() {
        return bukkitEntity;
    }

    /**
     * The network id.
     */
    public int af() {
        return bukkitEntity.getEntityId();
    }

    /**
     * The unique id.
     */
    public UUID ct() {
        return bukkitEntity.getUniqueId();
    }

    /**
     * Sets the position.
     */
    public void d(double x, double y, double z) {
        Location location = bukkitEntity.getLocation();
        location.setX(x);
        location.setY(y);
        location.setZ(z);
        bukkitEntity.teleport(location);
    }

    /**
     * Sets the yaw.
     */
    public void a_(float yaw) {
        bukkitEntity.setRotation(yaw, bukkitEntity.getLocation().getPitch());
    }

    /**
     * Sets the pitch.
     */
    public void b_(float pitch) {
        bukkitEntity.setRotation(bukkitEntity.getLocation().getYaw(), pitch);
    }

    /**
     * The yaw of the head (of the body for entities without a head).
     */
    public float cm() {
        return bukkitEntity.getLocation().getYaw();
    }

    /**
     * Sets invisibility.
     */
    public void j(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /**
     * Sets whether the custom name shows.
     */
    public void n(boolean visible) {
        bukkitEntity.setCustomNameVisible(visible);
    }

    /**
     * Sets the custom name (null removes it).
     */
    public void b(IChatBaseComponent name) {
        bukkitEntity.setCustomName(name == null ? null : name.getString());
    }

    /**
     * Sets the velocity.
     */
    public void o(double x, double y, double z) {
        bukkitEntity.setVelocity(new Vector(x, y, z));
    }

    /**
     * Sets the pose.
     */
    public void b(EntityPose pose) {
        this.pose = pose;
    }

    /**
     * Sets "no gravity".
     */
    public void e(boolean noGravity) {
        bukkitEntity.setGravity(!noGravity);
    }

    /**
     * Whether gravity is off.
     */
    public boolean aR() {
        return !bukkitEntity.hasGravity();
    }

    /**
     * Sets silence.
     */
    public void d(boolean silent) {
        bukkitEntity.setSilent(silent);
    }

    /**
     * Sets "on the ground".
     */
    public void c(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /**
     * Whether it carries passengers.
     */
    public boolean bN() {
        return !r.isEmpty();
    }

    /**
     * The metadata.
     */
    public DataWatcher aj() {
        return dataWatcher;
    }

    /**
     * The metadata values as they are now, by name.
     */
    public Map<String, Object> metadata() {
        Map<String, Object> values = new LinkedHashMap<>();
        describe(values);
        return values;
    }

    protected void describe(Map<String, Object> values) {
        values.put("invisible", invisible);
        values.put("silent", bukkitEntity.isSilent());
        values.put("no_gravity", !bukkitEntity.hasGravity());
        values.put("pose", pose);
        values.put("custom_name", bukkitEntity.getCustomName());
        values.put("custom_name_visible", bukkitEntity.isCustomNameVisible());
    }

    public String typeName() {
        return bukkitEntity.getType().name();
    }

    /**
     * "x, y, z" with two decimals.
     */
    public static String format(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z);
    }
}
