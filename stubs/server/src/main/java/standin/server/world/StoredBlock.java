// Stand-in server: what a world keeps for one block (data, head owner, persistent data).
package standin.server.world;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.data.BlockData;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;
import standin.server.inventory.StandInPersistentDataContainer;

public final class StoredBlock {
    public final BlockData data;
    PlayerProfile ownerProfile;
    OfflinePlayer owningPlayer;
    PersistentDataContainer persistentData = new StandInPersistentDataContainer();

    public StoredBlock(BlockData data) {
        this.data = data;
    }

    /** The same extra data with other block data. */
    public StoredBlock withData(BlockData newData) {
        StoredBlock copy = new StoredBlock(newData);
        copy.ownerProfile = ownerProfile;
        copy.owningPlayer = owningPlayer;
        copy.persistentData = persistentData;
        return copy;
    }
}
