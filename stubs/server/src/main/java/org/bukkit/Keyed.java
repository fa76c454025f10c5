// Stand-in for the Bukkit API: something identified by a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
