// Stand-in for the MythicMobs API: the context a drop is rolled in (who dropped it, for whom).
package io.lumine.mythic.api.drops;

import org.bukkit.entity.Player;

public interface DropMetadata {

    /** The player the drop goes to, or null. */
    Player getDropper();
}
