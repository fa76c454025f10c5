// Stand-in server: the state of a head block (rotation from its block data, owner).
package standin.server.world;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

/**
 * Copies owner fields from the stored block and shares its persistent data container; update
 * writes the owners back through applyTo.
 */
public class StandInSkull extends StandInBlockState implements Skull {
    private PlayerProfile ownerProfile;
    private OfflinePlayer owningPlayer;
    private final PersistentDataContainer persistentData;

    StandInSkull(StandInBlock block, StoredBlock stored) {
        super(block, stored);
        this.ownerProfile = stored.ownerProfile == null ? null : stored.ownerProfile.clone();
        this.owningPlayer = stored.owningPlayer;
        this.persistentData = stored.persistentData;
    }

    @Override
    public boolean hasOwner() {
        return ownerProfile != null || owningPlayer != null;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return owningPlayer;
    }

    @Override
    public void setOwningPlayer(OfflinePlayer player) {
        this.owningPlayer = player;
        this.ownerProfile = player == null ? null : player.getPlayerProfile();
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return ownerProfile == null ? null : ownerProfile.clone();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        this.ownerProfile = profile == null ? null : profile.clone();
        // Clears owningPlayer, so getOwningPlayer gives null after this, while Bukkit derives the
        // player from the profile.
        this.owningPlayer = null;
    }

    @Override
    public BlockFace getRotation() {
        if (data instanceof Rotatable) return ((Rotatable) data).getRotation();
        if (data instanceof Directional) return ((Directional) data).getFacing();
        return BlockFace.SELF;
    }

    @Override
    public void setRotation(BlockFace rotation) {
        if (data instanceof Rotatable) ((Rotatable) data).setRotation(rotation);
        else if (data instanceof Directional) ((Directional) data).setFacing(rotation);
    }

    @Override
    protected void applyTo(StoredBlock stored) {
        stored.ownerProfile = ownerProfile;
        stored.owningPlayer = owningPlayer;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }
}
