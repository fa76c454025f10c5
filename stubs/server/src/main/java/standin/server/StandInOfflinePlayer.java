// Stand-in server: a player known by id and name who may be offline.
package standin.server;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

import java.util.Objects;
import java.util.UUID;

/**
 * Keeps an offline player's id, name, play times and whitelist flag, and asks the server for
 * online state and operator status; isBanned is always false, unlike Bukkit, which checks the ban
 * list.
 */
public class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final UUID id;
    private final String name;
    private long firstPlayed;
    private long lastPlayed;
    private boolean whitelisted;

    public StandInOfflinePlayer(StandInServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    void played() {
        long now = System.currentTimeMillis();
        if (firstPlayed == 0) firstPlayed = now;
        lastPlayed = now;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInPlayerProfile(id, name);
    }

    @Override
    public boolean isBanned() {
        return false;
    }

    @Override
    public boolean isWhitelisted() {
        return whitelisted;
    }

    @Override
    public void setWhitelisted(boolean value) {
        whitelisted = value;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(id);
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    @Override
    public boolean hasPlayedBefore() {
        return firstPlayed != 0;
    }

    @Override
    public boolean isOp() {
        return server.isOp(id);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(id, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && Objects.equals(id, ((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "StandInOfflinePlayer[UUID=" + id + ", name=" + name + "]";
    }
}
