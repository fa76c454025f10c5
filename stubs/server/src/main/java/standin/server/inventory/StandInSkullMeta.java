// Stand-in server: the meta of a head (owner name, owning player, owner profile).
package standin.server.inventory;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * Holds a head's owner as a name, an id and a profile: setOwner and setOwningPlayer clear the
 * profile, setOwnerProfile takes name and id from the profile, and getOwningPlayer looks up by id,
 * then profile id, then name. Only name and id go into serialize and come back through
 * readSpecific.
 */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private String ownerName;
    private UUID ownerId;
    private PlayerProfile ownerProfile;
    /** A game profile set by reflection from version code (the field name is the one such code looks for). */
    private Object profile;

    @Override
    public String getMetaType() {
        return "SKULL";
    }

    @Override
    public String getOwner() {
        return ownerName;
    }

    @Override
    public boolean hasOwner() {
        return ownerName != null || ownerId != null || ownerProfile != null || profile != null;
    }

    @Override
    public boolean setOwner(String owner) {
        if (owner != null && owner.length() > 16) {
            return false;
        }
        ownerName = owner;
        ownerId = null;
        ownerProfile = null;
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        if (ownerId != null) {
            return Bukkit.getOfflinePlayer(ownerId);
        }
        if (ownerProfile != null && ownerProfile.getUniqueId() != null) {
            return Bukkit.getOfflinePlayer(ownerProfile.getUniqueId());
        }
        return ownerName == null ? null : Bukkit.getOfflinePlayer(ownerName);
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        ownerProfile = null;
        ownerId = owner == null ? null : owner.getUniqueId();
        ownerName = owner == null ? null : owner.getName();
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return ownerProfile == null ? null : ownerProfile.clone();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        ownerProfile = profile == null ? null : profile.clone();
        ownerId = profile == null ? null : profile.getUniqueId();
        ownerName = profile == null ? null : profile.getName();
    }

    @Override
    public StandInSkullMeta clone() {
        StandInSkullMeta copy = (StandInSkullMeta) super.clone();
        copy.ownerProfile = ownerProfile == null ? null : ownerProfile.clone();
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        putIf(map, "skull-owner", ownerName);
        putIf(map, "skull-owner-id", ownerId == null ? null : ownerId.toString());
        return map;
    }

    @Override
    public void readSpecific(Map<String, Object> map) {
        ownerName = (String) map.get("skull-owner");
        ownerId = map.get("skull-owner-id") == null ? null : UUID.fromString(String.valueOf(map.get("skull-owner-id")));
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        StandInSkullMeta other = (StandInSkullMeta) obj;
        return Objects.equals(ownerName, other.ownerName) && Objects.equals(ownerId, other.ownerId)
                && Objects.equals(ownerProfile, other.ownerProfile) && Objects.equals(profile, other.profile);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(ownerName, ownerId, ownerProfile, profile);
    }
}
