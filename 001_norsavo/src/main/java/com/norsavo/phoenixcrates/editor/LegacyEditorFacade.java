/*
 * Remembers, per player, the CustomInventory that was last closed in the legacy editor, and
 * reopens it if openEditor is called within five seconds of the close. Otherwise openEditor opens
 * a new EditorMainLayout. The two wrapper types mark inventory holders as belonging to the editor,
 * so EditorFacade's close listener can recognise them and call setLastClosedMenu.
 */
package com.norsavo.phoenixcrates.editor;

import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class LegacyEditorFacade {
    private static final Map<UUID, EditorLastSession> SESSIONS = new HashMap<>();
    private static final double MILLIS_TO_RELEASE = 5000d;

    /**
     * A distinct holder type that the close listener detects with instanceof to record the
     * inventory it wraps.
     */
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

    public static void openEditor(Player player) {
        EditorLastSession session = SESSIONS.get(player.getUniqueId());
        // The same five-second rule as EditorFacade applies: a stale entry is removed here and a
        // new main layout is opened instead.
        if (session != null && System.currentTimeMillis() >= session.closedMillis + MILLIS_TO_RELEASE) {
            SESSIONS.remove(player.getUniqueId());
            session = null;
        }
        if (session != null) {
            session.inventory.open(player);
        } else {
            new EditorMainLayout().open(player);
        }
    }

    public static void setLastClosedMenu(Player player, CustomInventory inventory) {
        // Replaces any earlier entry for the player, using the time of this call.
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

}
