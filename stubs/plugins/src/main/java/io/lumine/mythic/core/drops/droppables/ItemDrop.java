// Stand-in for the MythicMobs API: base of item drops.
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.drops.Drop;

public abstract class ItemDrop extends Drop {

    protected ItemDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    /** The amount after bonus rolls; the stand-in has no luck or bonus-level settings, so it stays as given. */
    protected int rollBonuses(DropMetadata metadata, int amount) {
        return amount;
    }
}
