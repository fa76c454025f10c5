// Stand-in for the Bukkit API: SpawnEggMeta (the entity a spawn egg makes).
package org.bukkit.inventory.meta;

import org.bukkit.entity.EntityType;

public interface SpawnEggMeta extends ItemMeta {
    @Deprecated
    EntityType getSpawnedType();

    @Deprecated
    void setSpawnedType(EntityType type);

    @Override
    SpawnEggMeta clone();
}
