// Stand-in server: an entity whose state lives in fields (location, name, flags, passengers).
package standin.server.entity;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;
import standin.server.StandInWorld;
import standin.server.inventory.StandInPersistentDataContainer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInEntity implements Entity {
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger(1);

    private final int entityId = ENTITY_IDS.getAndIncrement();
    private final UUID uniqueId;
    private final EntityType type;
    private final PersistentDataContainer data = new StandInPersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private World world;
    private Location location;
    private Vector velocity = new Vector();
    private Entity vehicle;
    private String customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean invulnerable;
    private boolean silent;
    private boolean gravity = true;
    private boolean persistent = true;
    private boolean dead;
    private int fireTicks;
    private float fallDistance;
    private int ticksLived = 1;
    private int portalCooldown;
    protected double height = 1.0;
    protected double width = 1.0;

    public StandInEntity(World world, Location location, EntityType type) {
        this(world, location, type, UUID.randomUUID());
    }

    protected StandInEntity(World world, Location location, EntityType type, UUID uniqueId) {
        this.world = world;
        this.location = location == null ? new Location(world, 0, 0, 0) : location.clone();
        if (this.location.getWorld() == null) this.location.setWorld(world);
        this.type = type;
        this.uniqueId = uniqueId;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc == null) return null;
        loc.setWorld(world);
        loc.setX(location.getX());
        loc.setY(location.getY());
        loc.setZ(location.getZ());
        loc.setYaw(location.getYaw());
        loc.setPitch(location.getPitch());
        return loc;
    }

    /** Moves the entity (no events). */
    protected void moveTo(Location destination) {
        this.location = destination.clone();
        if (destination.getWorld() != null) this.world = destination.getWorld();
        else this.location.setWorld(world);
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public boolean isOnGround() {
        // This is worked out from the block just below the feet, not from the on-ground flag the
        // server's physics keeps. So it ignores block shape: an entity standing 0.005 above any
        // non-air block counts as grounded.
        return !getWorld().getBlockAt(location.getBlockX(), (int) Math.floor(location.getY() - 0.01), location.getBlockZ()).getType().isAir();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    @Override
    public boolean teleport(Location destination) {
        if (dead || !passengers.isEmpty()) return false;
        if (vehicle != null) leaveVehicle();
        moveTo(destination);
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : world.getNearbyEntities(location, x, y, z)) if (other != this) nearby.add(other);
        return nearby;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public void remove() {
        dead = true;
        if (world instanceof StandInWorld) ((StandInWorld) world).removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        // Here this only tracks removal, while the server also requires the entity to be alive and
        // in a loaded world.
        return !dead;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passengers.contains(passenger)) return false;
        passenger.leaveVehicle();
        passengers.add(passenger);
        if (passenger instanceof StandInEntity) ((StandInEntity) passenger).vehicle = this;
        return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        boolean removed = passengers.remove(passenger);
        if (removed && passenger instanceof StandInEntity) ((StandInEntity) passenger).vehicle = null;
        return removed;
    }

    @Override
    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) return false;
        for (Entity passenger : getPassengers()) removePassenger(passenger);
        return true;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public void setTicksLived(int value) {
        if (value < 1) throw new IllegalArgumentException("Age must be at least 1 tick");
        this.ticksLived = value;
    }

    /**
     * This does nothing here, where the server would show the effect to nearby players.
     */
    @Override
    public void playEffect(EntityEffect type) {
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        return vehicle.removePassenger(this);
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public void setGlowing(boolean flag) {
        this.glowing = flag;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public void setSilent(boolean flag) {
        this.silent = flag;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getPortalCooldown() {
        return portalCooldown;
    }

    @Override
    public void setPortalCooldown(int cooldown) {
        this.portalCooldown = cooldown;
    }

    @Override
    public Set<String> getScoreboardTags() {
        return tags;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    @Override
    public boolean removeScoreboardTag(String tag) {
        return tags.remove(tag);
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Entities other than players get no messages. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public String getName() {
        if (customName != null) return customName;
        // The fallback comes from the type constant, so ARMOR_STAND gives "armor stand" rather
        // than the display name the server gives.
        return type == null ? "entity" : type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    @Override
    public boolean hasPermission(String name) {
        // This is always false here, while the server's entities grant any registered permission
        // whose default is true.
        return false;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Entities cannot be operators");
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity && ((Entity) o).getEntityId() == entityId;
    }

    @Override
    public int hashCode() {
        return entityId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + entityId + ", type=" + type + "}";
    }
}
