// Stand-in for the MythicMobs API: what the running MythicMobs offers other plug-ins.
package io.lumine.mythic.api;

import io.lumine.mythic.core.items.ItemExecutor;

public interface MythicPlugin {

    ItemExecutor getItemManager();
}
