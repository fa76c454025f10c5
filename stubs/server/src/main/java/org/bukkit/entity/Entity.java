// Stand-in for the Bukkit API: an entity in a world.
package org.bukkit.entity;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Extends only CommandSender and PersistentDataHolder, whereas Bukkit's Entity also extends
 * Metadatable and Nameable, so there are no metadata calls and the custom-name methods are
 * declared here directly.
 */
public interface Entity extends CommandSender, PersistentDataHolder {
    Location getLocation();

    Location getLocation(Location loc);

    void setVelocity(Vector velocity);

    Vector getVelocity();

    boolean isOnGround();

    World getWorld();

    void setRotation(float yaw, float pitch);

    boolean teleport(Location location);

    boolean teleport(Entity destination);

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getEntityId();

    int getFireTicks();

    void setFireTicks(int ticks);

    void remove();

    boolean isDead();

    boolean isValid();

    boolean isPersistent();

    void setPersistent(boolean persistent);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean isEmpty();

    boolean eject();

    float getFallDistance();

    void setFallDistance(float distance);

    UUID getUniqueId();

    int getTicksLived();

    void setTicksLived(int value);

    void playEffect(EntityEffect type);

    EntityType getType();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    Entity getVehicle();

    void setCustomNameVisible(boolean flag);

    boolean isCustomNameVisible();

    String getCustomName();

    void setCustomName(String name);

    void setGlowing(boolean flag);

    boolean isGlowing();

    void setInvulnerable(boolean flag);

    boolean isInvulnerable();

    boolean isSilent();

    void setSilent(boolean flag);

    boolean hasGravity();

    void setGravity(boolean gravity);

    int getPortalCooldown();

    void setPortalCooldown(int cooldown);

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    boolean removeScoreboardTag(String tag);

    double getHeight();

    double getWidth();
}
