// Stand-in for the Bukkit API: an entity that was launched.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
