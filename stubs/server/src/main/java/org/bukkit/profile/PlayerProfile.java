// Stand-in for the Bukkit API: a player's id, name and skin textures.
package org.bukkit.profile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface PlayerProfile extends Cloneable {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    boolean isComplete();

    CompletableFuture<PlayerProfile> update();

    PlayerProfile clone();
}
