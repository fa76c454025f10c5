// Stand-in for the Bukkit API: a player known to the server, online or not.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

import java.util.UUID;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    PlayerProfile getPlayerProfile();

    boolean isBanned();

    boolean isWhitelisted();

    void setWhitelisted(boolean value);

    Player getPlayer();

    long getFirstPlayed();

    long getLastPlayed();

    boolean hasPlayedBefore();

    boolean isOp();

    void setOp(boolean value);
}
