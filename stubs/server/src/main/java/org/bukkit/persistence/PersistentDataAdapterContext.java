// Stand-in for the Bukkit API: PersistentDataAdapterContext.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
