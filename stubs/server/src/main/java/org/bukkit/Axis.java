// Stand-in for the Bukkit API: the three block axes.
package org.bukkit;

public enum Axis {
    X, Y, Z
}
