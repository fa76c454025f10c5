// Stand-in for the Bukkit API: visual effects an entity can play.
package org.bukkit;

public enum EntityEffect {
    HURT, DEATH, TOTEM_RESURRECT, LOVE_HEARTS, VILLAGER_HAPPY, VILLAGER_ANGRY, FIREWORK_EXPLODE
}
