/*
 * Serves as the entry point for the crate editor menus. initialize stores the plugin once in a
 * static field that the EditorLayout and LegacyEditorLayout constructors pass to their
 * superclasses, so it has to run before any editor layout is built. It also registers a close
 * listener that records, through LegacyEditorFacade, the legacy editor menu a player last closed.
 * openEditor reopens a layout saved by setLastClosedMenu if it was closed less than five seconds
 * earlier, and otherwise opens a new EditorMainLayout. The nested classes let old CustomInventory
 * menus and newer ContainerLayout menus share one editor base type.
 */
package com.norsavo.phoenixcrates.editor;

import com.norsavo.phoenixcrates.PhoenixCrates;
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
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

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
     * Set once by initialize and read by every editor layout constructor.
     */
    private static PhoenixCrates PLUGIN;
    /**
     * Holds at most one last-closed layout per player UUID, filled only by setLastClosedMenu.
     */
    private static final Map<UUID, EditorLastSession> SESSIONS = new HashMap<>();
    /**
     * A window of five seconds after a close, during which openEditor returns to the saved layout.
     */
    private static final double MILLIS_TO_RELEASE = 5000d;

    /**
     * Lets a legacy CustomInventory be used wherever an EditorLayout is expected, with the
     * inventory's title as a literal and no parent; opening and rendering both just open the
     * wrapped inventory.
     */
    public static class LegacyEditorWrapper extends EditorLayout {
        private final CustomInventory inventory;

        public LegacyEditorWrapper(CustomInventory inventory) {
            super(Translatable.literal(inventory.getTitle()), null);
            this.inventory = inventory;
        }

        @Override
        public void open(Player viewer) {
            this.inventory.open(viewer);
        }

        /**
         * Left empty because the wrapped inventory builds its own contents.
         */
        @Override
        public void onPrepare(ContainerView containerView) {
        }

        @Override
        public void onRender(RenderViewContext context) {
            this.inventory.open(context.getViewer());
        }
    }

    /**
     * A view that returns its container typed as EditorLayout; the cast relies on the constructor
     * only accepting an EditorLayout.
     */
    public static class EditorLayoutView extends ContainerView {

        public EditorLayoutView(EditorLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public EditorLayout getContainer() {
            return (EditorLayout) super.getContainer();
        }
    }

    public abstract static class EditorLayout extends ContainerLayout {

        public EditorLayout(Translatable title, ContainerLayout parent) {
            // Every editor layout shares the static plugin and the common translation provider.
            super(PLUGIN, Translations.getProvider(), title, parent);
        }

        @Override
        public void open(Player viewer) {
            // Wraps this layout in an EditorLayoutView for the viewer and passes it to the
            // inherited open(view).
            this.open(new EditorLayoutView(this, viewer));
        }

        @Override
        public PhoenixCrates getPlugin() {
            // The cast holds because the plugin given to the superclass constructor is the
            // PhoenixCrates stored in PLUGIN.
            return (PhoenixCrates) this.plugin;
        }

        protected ComponentData createData(ItemStack item, Translatable title, Translatable description) {
            // The overloads without coordinates place the component at (0, 0).
            return createData(0, 0, item, title, description);
        }

        protected ComponentData createData(ItemBuilder builder, Translatable title, Translatable description) {
            return createData(0, 0, builder.build(), title, description);
        }

        /**
         * Unlike the other overloads, no position is computed; the material-based ComponentData
         * constructor is used directly.
         */
        protected ComponentData createData(XMaterial material, Translatable title, Translatable description) {
            return new ComponentData(material, title ,description);
        }

        protected ComponentData createData(XMaterial material, String title, String... description) {
            return createData(0, 0, material, title, description);
        }

        protected ComponentData createData(ItemStack item, String title, String... description) {
            return createData(0, 0, item, title, description);
        }

        protected ComponentData createData(ItemBuilder item, String title, String... description) {
            return createData(0, 0, item.build(), title, description);
        }

        protected ComponentData createData(int x, int y, ItemStack item, Translatable title, Translatable description) {
            // The x and y values are turned into the component's position by
            // InventoryUtil.getPositionRaw.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, title, description);
        }

        protected ComponentData createData(int x, int y, ItemBuilder item, Translatable title, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemStack item, String title, String... description) {
            // The deprecated string overloads wrap plain text as literal Translatables, so it is
            // shown untranslated.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item, Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemBuilder item, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), item.build(), Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, XMaterial material, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), material.parseItem(), Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, XMaterial material) {
            // The title used is the layout's inherited title field, and the description is an
            // empty literal list.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), material.parseItem(), Translatable.literal(title), Translatable.literal(new ArrayList<>()));
        }

        public Translatable label(String key) {
            // Prefixes the key, e.g. label("back") gives the translation key "labels.back".
            return Translatable.key("labels." + key);
        }

    }
    
    @Deprecated
    public abstract static class LegacyEditorLayout extends CustomInventory {
        public LegacyEditorLayout(String name, int numRows) {
            super(PLUGIN, name, numRows);
        }

        protected String[] t(String key, Object... arguments) {
            // Returns the translated text as an array of lines.
            return Translations.t(Translatable.key(key, arguments));
        }

        protected String[] t(Translatable key) {
            return Translations.t(key);
        }

        protected String t(boolean state) {
            // Picks the yes or no word key and returns only the first translated line.
            String key = state ? "labels.yes-word" : "labels.no-word";
            return Translations.t(Translatable.key(key))[0];
        }

        public Translatable label(String key) {
            return Translatable.key("labels." + key);
        }
    }

    public static void initialize(PhoenixCrates plugin) {
        // Later calls return at once, keeping the first plugin and not registering a second
        // listener.
        if (PLUGIN != null)
            return;
        PLUGIN = plugin;

        plugin.getEventBus().registerListener(new Listener() {
            @EventHandler
            protected void onInventoryClose(InventoryCloseEvent event) {
                Player player = (Player) event.getPlayer();
                Inventory inventory = event.getInventory(); 
                InventoryHolder holder = inventory.getHolder();
                // Only inventories whose holder is one of the legacy editor wrappers are recorded;
                // closing any other inventory leaves the saved sessions unchanged.
                if (holder instanceof LegacyEditorFacade.EditorHolderWrapper) {
                    LegacyEditorFacade.setLastClosedMenu(player, ((LegacyEditorFacade.EditorHolderWrapper) holder).getSustainer());
                }
                if (holder instanceof LegacyEditorFacade.EditorPaginationWrapper) {
                    LegacyEditorFacade.setLastClosedMenu(player, ((LegacyEditorFacade.EditorPaginationWrapper) holder).getSustainer());
                }
            }
        });
    }

    /**
     * Any exception while opening is reported to the viewer, and their inventory is closed.
     */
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
        // Example: a layout closed at time 1000 is reopened by a call at 5999, but a call at 6000
        // or later removes the entry and starts fresh. Expired entries are removed only here.
        if (session != null && System.currentTimeMillis() >= session.closedMillis + MILLIS_TO_RELEASE) {
            SESSIONS.remove(viewer.getUniqueId());
            session = null;
        }
        if (session != null) {
            // The entry is kept after reopening, so further calls inside the same window return to
            // it again.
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

    public static void setLastClosedMenu(Player player, ContainerLayout layout) {
        // Overwrites any earlier entry for the player, stamped with the current time.
        SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), layout));
    }

    /**
     * Pairs the time of the close with the layout to return to.
     */
    private static class EditorLastSession {
        private final long closedMillis;
        private final ContainerLayout layout;

        public EditorLastSession(long closedMillis, ContainerLayout layout) {
            this.closedMillis = closedMillis;
            this.layout = layout;
        }
    }
}
