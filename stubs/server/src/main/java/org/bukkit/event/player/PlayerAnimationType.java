// Stand-in for the Bukkit API: kinds of player animation.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING, OFF_ARM_SWING
}
