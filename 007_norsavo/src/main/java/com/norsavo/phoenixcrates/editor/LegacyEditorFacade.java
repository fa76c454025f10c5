/*
 * Reopens the editor menu a player closed recently, or otherwise opens the main editor layout.
 * setLastClosedMenu records the closed inventory and its close time in a static map keyed by
 * player UUID. openEditor reads that entry, drops it once five seconds have passed, and reopens
 * the stored inventory while it is still fresh. Expired entries are only removed when openEditor
 * finds them.
 */
package com.norsavo.phoenixcrates.editor;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class LegacyEditorFacade {
    /**
     * One entry per player; a newer close for the same player overwrites the older one.
     */
    private static final Map<UUID, EditorLastSession> SESSIONS = new HashMap<>();
    /**
     * Reuse window of 5000 ms during which a closed menu is reopened instead of the main layout.
     */
    private static final double MILLIS_TO_RELEASE = 5 * 1000;

    public static void openEditor(PhoenixCrates plugin, Player player) {
        EditorLastSession session = SESSIONS.get(player.getUniqueId());
        if(session != null) {
            // The comparison is >=, so a menu closed at 10000 is reused at 14999 and discarded at
            // exactly 15000.
            if(System.currentTimeMillis() >= session.closedMillis + MILLIS_TO_RELEASE) {
                SESSIONS.remove(player.getUniqueId());
                session = null;
            }
        }

        if(session != null) {
            session.inventory.open(player);
        } else {
            new EditorMainLayout().open(player);
        }
    }

    public static void setLastClosedMenu(Player player, CustomInventory inventory) {
        SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), inventory));
    }

    private static class EditorLastSession {
        private final long closedMillis;
        private final CustomInventory inventory;

        public EditorLastSession(long closedMillis, CustomInventory inventory) {
            this.closedMillis = closedMillis;
            this.inventory = inventory;
        }
    }

    public static class EditorHolderWrapper extends CustomInventory.HolderWrapper {
        public EditorHolderWrapper(CustomInventory sustainer) {
            super(sustainer);
        }
    }

    public static class EditorPaginationWrapper extends CustomInventory.PaginationWrapper {
        public EditorPaginationWrapper(CustomInventory sustainer) {
            super(sustainer);
        }
    }

}
