/*
 * Static entry points for the in-game crate and key editor: saving crates and keys through the
 * managers, opening layouts, and remembering the editor layout each player last closed. initialize
 * must run first, because it stores the plugin that EditorLayout and LegacyEditorLayout pass to
 * their superclass constructors, and it registers the close listener. EditorLayout.open wraps each
 * layout in an EditorLayoutView. On close, the listener recognizes that holder and records the
 * layout in SESSIONS. openEditor reopens that layout if fewer than five seconds have passed,
 * otherwise the main layout. Save and open failures are reported to the player and their inventory
 * is closed.
 */
package com.norsavo.phoenixcrates.editor;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class EditorFacade {
    /**
     * Null until initialize runs, and set only once.
     */
    private static PhoenixCrates PLUGIN;

    /**
     * Updates a crate type that is already registered, otherwise registers it, passing true
     * through to the manager. Any exception is shown to the viewer as a translated error and
     * closes their inventory, so callers never receive it.
     */
    public static void saveCrate(ContainerView view, CrateType crateType) {
        Player player = view.getViewer();
        try {
            if(crateType.isRegistered()) {
                Crates.getCratesManager().saveCrateType(crateType);
            } else {
                Crates.getCratesManager().registerCrateType(crateType, true);
            }
        } catch(Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Adds an unregistered reward to the crate first, so a newly created reward is saved as part
     * of the crate. A registered reward is not added again. In both cases the whole crate is
     * saved.
     */
    public static void saveCrate(ContainerView view, CrateType crateType, CustomReward reward) {
        if(!reward.isRegistered()) {
            crateType.addReward(reward);
        }
        saveCrate(view, crateType);
    }

    /**
     * Uses the same register-or-save pattern as saveCrate, applied to keys through the keys
     * manager, with the same error handling.
     */
    public static void saveKey(ContainerView view, Key key) {
        Player player = view.getViewer();
        try {
            if(!key.isRegistered()) {
                Crates.getKeysManager().registerKey(key, true);
            } else {
                Crates.getKeysManager().saveKey(key);
            }
        } catch(Exception e) {
            Translations.error(player, e);
            player.closeInventory();
        }
    }

    /**
     * Records the layout a player last closed and the time of closing, so that openEditor can
     * restore it.
     */
    private static class EditorLastSession {
        private final long closedMillis;
        private final ContainerLayout layout;

        public EditorLastSession(long closedMillis, ContainerLayout layout) {
            this.closedMillis = closedMillis;
            this.layout = layout;
        }
    }

    /**
     * Keyed by player UUID. A later close overwrites the entry, and entries are removed only when
     * openEditor finds them expired.
     */
    private static final Map<UUID, EditorLastSession> SESSIONS = new HashMap<>();
    /**
     * Five seconds, stored as a double, so the sum with closedMillis in openEditor is compared as
     * a double.
     */
    private static final double MILLIS_TO_RELEASE = 5*1000;

    public static void initialize(PhoenixCrates plugin) {
        // Repeated calls are ignored, so only the first plugin is kept and the listener is
        // registered once.
        if(PLUGIN != null) return;

        PLUGIN = plugin;
        PLUGIN.getEventBus().registerListener(new Listener() {
            @EventHandler protected void onInventoryClose(final InventoryCloseEvent event) {
                Player player = (Player) event.getPlayer();
                Inventory inventory = event.getInventory();
                InventoryHolder holder = inventory.getHolder();
                // Only inventories whose holder is an EditorLayoutView are recorded, and all other
                // inventories are left alone.
                if(holder instanceof EditorLayoutView) {
                    setLastClosedMenu(player, ((EditorLayoutView) holder).getContainer());
                }
            }
        });
    }

    public static void openLayout(Player viewer, ContainerLayout layout) {
        try {
            layout.open(viewer);
        } catch (Exception e) {
            Translations.error(viewer, e);
            viewer.closeInventory();
        }
    }

    public static void openEditor(Player viewer) {
        EditorLastSession session = SESSIONS.get(viewer.getUniqueId());
        // Expired sessions are dropped before use. For a layout closed at 1000 ms, a call at 5999
        // ms restores it, while a call at 6000 ms removes the entry and opens the main layout.
        if(session != null && System.currentTimeMillis() >= (session.closedMillis + MILLIS_TO_RELEASE)) {
            SESSIONS.remove(viewer.getUniqueId());
            session = null;
        }

        if(session != null) {
            // Reopens the same layout object that was remembered, along with whatever state it
            // held when it was closed.
            session.layout.open(viewer);
        } else {
            try {
                new EditorMainLayout().open(viewer);
            } catch (Exception e) {
                Translations.error(viewer, e);
                viewer.closeInventory();
            }
        }
    }

    /**
     * Stamps the close with the current time. The close listener also calls this.
     */
    public static void setLastClosedMenu(Player player, ContainerLayout layout) {
        SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), layout));
    }

    /**
     * Base class for editor screens. It binds them to the stored plugin and translation provider
     * and routes opening through EditorLayoutView, so the close listener can remember them.
     */
    public static abstract class EditorLayout extends ContainerLayout {
        public EditorLayout(Translatable title, ContainerLayout parent) {
            super(PLUGIN, Translations.getProvider(), title, parent);
        }

        @Override
        public void open(Player viewer) {
            // Wrapping the viewer in EditorLayoutView is what makes the close listener record this
            // layout.
            open(new EditorLayoutView(this, viewer));
        }

        @Override
        public PhoenixCrates getPlugin() {
            return (PhoenixCrates) plugin;
        }

        /**
         * Overloads without coordinates delegate with x and y set to 0. The XMaterial overload
         * with Translatables instead uses the ComponentData constructor that takes no position.
         */
        protected ComponentData createData(ItemStack item, Translatable name, Translatable description) {
            return createData(0, 0, item, name, description);
        }

        protected ComponentData createData(ItemBuilder builder, Translatable name, Translatable description) {
            return createData(0, 0, builder.build(), name, description);
        }

        protected ComponentData createData(XMaterial material, Translatable name, Translatable description) {
            return new ComponentData(material, name, description);
        }

        protected ComponentData createData(XMaterial material, String name, String... description) {
            return createData(0, 0, material, name, description);
        }

        protected ComponentData createData(ItemStack item, String name, String... description) {
            return createData(0, 0, item, name, description);
        }

        protected ComponentData createData(ItemBuilder item, String name, String... description) {
            return createData(0, 0, item.build(), name, description);
        }

        protected ComponentData createData(int x, int y, ItemStack item, Translatable name, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, name, description);
        }

        protected ComponentData createData(int x, int y, ItemBuilder item, Translatable name, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), name, description);
        }

        /**
         * The deprecated String overloads wrap the name and description as literal Translatables
         * rather than translation keys.
         */
        @Deprecated protected ComponentData createData(int x, int y, ItemStack item, String name, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, Translatable.literal(name), Translatable.literal(description));
        }

        @Deprecated protected ComponentData createData(int x, int y, ItemBuilder item, String name, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), Translatable.literal(name), Translatable.literal(description));
        }

        @Deprecated protected ComponentData createData(int x, int y, XMaterial material, String name, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), material.parseItem(), Translatable.literal(name), Translatable.literal(description));
        }

        // Uses the layout's own title as the item name and an empty description
        @Deprecated protected ComponentData createData(int x, int y, XMaterial material) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), material.parseItem(), Translatable.literal(title), Translatable.literal(new ArrayList<String>()));
        }

        /**
         * Builds a translation key under labels. For example, label("save") gives labels.save.
         */
        public Translatable label(String key) {
            return Translatable.key("labels." + key);
        }
    }

    public static class EditorLayoutView extends ContainerView {
        public EditorLayoutView(EditorLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public EditorLayout getContainer() {
            // The constructor only accepts an EditorLayout, and this narrowing cast relies on
            // that.
            return (EditorLayout) super.getContainer();
        }
    }

    /**
     * Adapts an older CustomInventory menu to the layout API, using the inventory's title and no
     * parent.
     */
    public static class LegacyEditorWrapper extends EditorLayout {
        private final CustomInventory inventory;
        public LegacyEditorWrapper(CustomInventory inventory) {
            super(Translatable.literal(inventory.getTitle()), null);
            this.inventory = inventory;
        }

        @Override
        public void open(Player viewer) {
            // Both opening and rendering hand off to the CustomInventory, which draws itself, so
            // onPrepare has nothing to do.
            inventory.open(viewer);
        }

        @Override
        public void onPrepare(ContainerView containerView) {}

        @Override
        public void onRender(RenderViewContext context) {
            inventory.open(context.getViewer());
        }
    }

    @Deprecated
    public static abstract class LegacyEditorLayout extends CustomInventory {

        public LegacyEditorLayout(String name, int numRows) {
            super(PLUGIN, name, numRows);
        }

        /**
         * Resolves a translation key with its arguments into lines of text.
         */
        protected String[] t(String key, Object... args) {
            return Translations.t(Translatable.key(key, args));
        }

        protected String[] t(Translatable translatable) {
            return Translations.t(translatable);
        }

        /**
         * Returns only the first line of the yes or no label.
         */
        protected String t(boolean condition) {
            String key = condition ? "labels.yes-word" : "labels.no-word";
            return Translations.t(Translatable.key(key))[0];
        }

        public Translatable label(String key) {
            return Translatable.key("labels." + key);
        }
    }

    /**
     * Subclasses of the CustomInventory holder and pagination wrappers with editor names, adding
     * nothing beyond the superclass constructor.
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

}
