// Stand-in server: the meta of a spawn egg (the entity type set on it).
package standin.server.inventory;

import java.util.Map;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.meta.SpawnEggMeta;

/**
 * Keeps one entity type, written by serialize under "entity-id" as its enum name and read back
 * with EntityType.valueOf.
 */
public class StandInSpawnEggMeta extends StandInItemMeta implements SpawnEggMeta {
    private EntityType spawnedType;

    @Override
    public String getMetaType() {
        return "SPAWN_EGG";
    }

    @Override
    public EntityType getSpawnedType() {
        return spawnedType;
    }

    @Override
    public void setSpawnedType(EntityType type) {
        spawnedType = type;
    }

    @Override
    public StandInSpawnEggMeta clone() {
        return (StandInSpawnEggMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        putIf(map, "entity-id", spawnedType == null ? null : spawnedType.name());
        return map;
    }

    @Override
    public void readSpecific(Map<String, Object> map) {
        spawnedType = map.get("entity-id") == null ? null : EntityType.valueOf(String.valueOf(map.get("entity-id")));
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && spawnedType == ((StandInSpawnEggMeta) obj).spawnedType;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (spawnedType == null ? 0 : spawnedType.hashCode());
    }
}
