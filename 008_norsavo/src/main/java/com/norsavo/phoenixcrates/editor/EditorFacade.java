/*
 * Opens the crate editor screens, saves edited crates and keys through their managers, and
 * remembers the editor menu each player last closed so that reopening the editor goes back there.
 * initialize must run before any editor layout is built, because it stores the plugin that the
 * layout constructors read. It also registers a close listener that records the session. A session
 * lasts five seconds after closing, or five minutes when keepAfterTeaser marked the player
 * beforehand. Nested classes adapt the component-based ContainerLayout and the older
 * CustomInventory menus to this plugin.
 */
package com.norsavo.phoenixcrates.editor;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.PremiumTeaser;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class EditorFacade {

    /**
     * Loaded by name in newMainLayout, so renaming or moving that class breaks openEditor's
     * fallback only at runtime, not at compile time.
     */
    private static final String MAIN_LAYOUT_CLASS = "com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout";

    // The main layout is instantiated by class name
    private static EditorLayout newMainLayout() throws ReflectiveOperationException {
        // Needs an accessible no-argument constructor, and the class must extend EditorLayout or
        // the cast throws ClassCastException.
        return (EditorLayout) Class.forName(MAIN_LAYOUT_CLASS).getDeclaredConstructor().newInstance();
    }

    /**
     * Chooses between saving and first registration by the crate's isRegistered flag. The view may
     * be null: errors then go to the stack trace instead of being shown to a player and closing
     * their inventory.
     */
    public static void saveCrate(ContainerView view, CrateType cratetype) {
        Player player = view != null ? view.getViewer() : null;

        try {

            if (cratetype.isRegistered()) {
                Crates.getCratesManager().saveCrateType(cratetype);
            } else {
                Crates.getCratesManager().registerCrateType(cratetype, true);
            }
        } catch (Exception ex) {
            if (player != null) {
                Translations.error(player, ex);
                player.closeInventory();
            } else {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds the reward to the crate only while it is unregistered, so saving an edited existing
     * reward does not add it twice. The whole crate is then saved.
     */
    public static void saveCrate(ContainerView view, CrateType cratetype, CustomReward customReward) {

        if (!customReward.isRegistered()) {
            cratetype.addReward(customReward);
        }

        saveCrate(view, cratetype);
    }

    /**
     * Unlike the crate overload, the view must be non-null, since its viewer is read
     * unconditionally and used for error reporting.
     */
    public static void saveKey(ContainerView view, Key key) {
        Player player = view.getViewer();

        try {

            if (!key.isRegistered()) {
                Crates.getKeysManager().registerKey(key, true);
            } else {
                Crates.getKeysManager().saveKey(key);
            }
        } catch (Exception ex) {
            Translations.error(player, ex);
            player.closeInventory();
        }
    }

    private static PhoenixCrates PLUGIN;

    /**
     * A second call returns at once, keeping the first plugin and avoiding a duplicate listener.
     */
    public static void initialize(PhoenixCrates plugin) {
        if (PLUGIN != null) return;
        PLUGIN = plugin;
        plugin.getEventBus().registerListener(new Listener() {
            @EventHandler
            private void onInventoryClose(InventoryCloseEvent event) {
                // Casts the closing entity to Player, so only player-closed inventories are
                // expected here.
                Player player = (Player) event.getPlayer();
                Inventory inventory = event.getInventory();
                InventoryHolder holder = inventory.getHolder();
                // Editor inventories are recognised by their holder type. Every other closed
                // inventory goes to closedOutsideEditor, which only acts for players marked by
                // keepAfterTeaser.
                if (holder instanceof EditorLayoutView) {
                    setLastClosedMenu(player, ((EditorLayoutView) holder).getContainer());
                } else {
                    closedOutsideEditor(player);
                }
            }
        });
    }

    /**
     * Holder type that the close listener checks with instanceof to tell editor menus from all
     * other inventories.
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

    /**
     * Base for editor screens. The constructor reads the static PLUGIN, so layouts built before
     * initialize get a null plugin.
     */
    public static abstract class EditorLayout extends ContainerLayout {
        public EditorLayout(Translatable title, ContainerLayout parent) {
            super(PLUGIN, Translations.getProvider(), title, parent);
        }

        public void open(Player viewer) {
            this.open(new EditorLayoutView(this, viewer));
        }

        @Override
        public PhoenixCrates getPlugin() {
            return (PhoenixCrates) plugin;
        }

        @Override
        public void onClick(ClickViewContext context) {
            // The teaser gets each click first. When it reports the click as handled, the normal
            // component handling is skipped.
            if (PremiumTeaser.handleEditorClick(getComponents(context.getContainerView()), context)) {
                return;
            }
            super.onClick(context);
        }

        /**
         * Overloads without coordinates place the component at column 0, row 0.
         */
        protected ComponentData createData(ItemStack item, Translatable name, Translatable desc) {
            return createData(0, 0, item, name, desc);
        }

        protected ComponentData createData(ItemBuilder itemBuilder, Translatable name, Translatable desc) {
            return createData(0, 0, itemBuilder.build(), name, desc);
        }

        protected ComponentData createData(Material material, Translatable name, Translatable desc) {
            return new ComponentData(material, name, desc);
        }

        protected ComponentData createData(Material material, String name, String... desc) {
            return createData(0, 0, material, name, desc);
        }

        protected ComponentData createData(XMaterial material, Translatable name, Translatable desc) {
            return new ComponentData(material, name, desc);
        }

        protected ComponentData createData(XMaterial material, String name, String... desc) {
            return createData(0, 0, material.parseItem(), name, desc);
        }

        protected ComponentData createData(ItemStack item, String name, String... desc) {
            return createData(0, 0, item, name, desc);
        }

        protected ComponentData createData(ItemBuilder itemBuilder, String name, String... desc) {
            return createData(0, 0, itemBuilder.build(), name, desc);
        }

        protected ComponentData createData(int col, int row, ItemStack item, Translatable name, Translatable desc) {
            return new ComponentData(InventoryUtil.getPositionRaw(col, row), item, name, desc);
        }

        protected ComponentData createData(int col, int row, ItemBuilder itemBuilder, Translatable name, Translatable desc) {
            return new ComponentData(InventoryUtil.getPositionRaw(col, row), itemBuilder.build(), name, desc);
        }

        /**
         * Deprecated string overloads wrap text with Translatable.literal, so it is shown as
         * written instead of being looked up as a translation key.
         */
        @Deprecated
        protected ComponentData createData(int col, int row, ItemStack item, String name, String... desc) {
            return new ComponentData(InventoryUtil.getPositionRaw(col, row), item, Translatable.literal(name), Translatable.literal(desc));
        }

        @Deprecated
        protected ComponentData createData(int col, int row, ItemBuilder itemBuilder, String name, String... desc) {
            return new ComponentData(InventoryUtil.getPositionRaw(col, row), itemBuilder.build(), Translatable.literal(name), Translatable.literal(desc));
        }

        @Deprecated
        protected ComponentData createData(int col, int row, Material material, String name, String... desc) {
            return new ComponentData(InventoryUtil.getPositionRaw(col, row), new ItemStack(material), Translatable.literal(name), Translatable.literal(desc));
        }

        @Deprecated
        protected ComponentData createData(int col, int row, Material material) {
            // Uses the layout's own title as the item name and an empty description.
            return new ComponentData(InventoryUtil.getPositionRaw(col, row), new ItemStack(material), Translatable.literal(title), Translatable.literal(new ArrayList()));
        }

        /**
         * For example, label("save") yields the key "labels.save".
         */
        public Translatable label(String value) {
            return Translatable.key("labels." + value);
        }
    }

    /**
     * Lets an old CustomInventory stand where a ContainerLayout is expected, for example as a
     * remembered session layout. Opening and rendering both just open the wrapped inventory, and
     * prepare does nothing.
     */
    public static class LegacyEditorWrapper extends EditorLayout {
        private final CustomInventory inventory;

        public LegacyEditorWrapper(CustomInventory inventory) {
            // Takes its title from the wrapped inventory and has no parent layout.
            super(Translatable.literal(inventory.getTitle()), null);
            this.inventory = inventory;
        }

        @Override
        public void open(Player viewer) {
            inventory.open(viewer);
        }

        @Override
        public void onPrepare(ContainerView containerView) {

        }

        @Override
        public void onRender(RenderViewContext context) {
            inventory.open(context.getViewer());
        }
    }

    private static class EditorLastSession {
        /**
         * closedMillis plus keptMillis gives the instant after which openEditor discards the
         * session.
         */
        private final long closedMillis;
        private final long keptMillis;
        private final ContainerLayout layout;

        public EditorLastSession(long closedMillis, long keptMillis, ContainerLayout layout) {
            this.closedMillis = closedMillis;
            this.keptMillis = keptMillis;
            this.layout = layout;
        }
    }

    /**
     * One entry per player UUID; each editor close overwrites the previous entry.
     */
    private final static Map<UUID, EditorLastSession> SESSIONS = new HashMap<>();
    private final static long MILLIS_TO_RELEASE = 5000L;
    /**
     * That is 300000 ms, against the default 5000 ms.
     */
    private final static long MILLIS_AFTER_TEASER = 5L * 60L * 1000L; // Five minutes

    /**
     * Failures are reported to the viewer and the inventory is closed instead of the exception
     * propagating.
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
        var lastSession = SESSIONS.get(viewer.getUniqueId());
        // Example: a session closed at 1000 with 5000 kept is restored when opening at 5999. At
        // 6000 it is removed and a fresh main layout is built.
        if (lastSession != null && System.currentTimeMillis() >= lastSession.closedMillis + lastSession.keptMillis) {
            SESSIONS.remove(viewer.getUniqueId());
            lastSession = null;
        }
        if (lastSession != null) {
            // The remembered layout is opened outside the try block, so its exceptions reach the
            // caller.
            lastSession.layout.open(viewer);
        } else {
            try {
                newMainLayout().open(viewer);
            } catch (Exception e) {
                Translations.error(viewer, e);
                viewer.closeInventory();
            }
        }
    }

    public static void setLastClosedMenu(Player player, ContainerLayout layout) {
        // remove both tests and clears the mark, so one keepAfterTeaser call lengthens only the
        // next editor close.
        long kept = TEASED.remove(player.getUniqueId()) ? MILLIS_AFTER_TEASER : MILLIS_TO_RELEASE;
        SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), kept, layout));
    }

    /**
     * Concurrent set of player UUIDs marked by keepAfterTeaser; each mark is cleared at the
     * player's next inventory close, whether in the editor or not.
     */
    private static final Set<UUID> TEASED = ConcurrentHashMap.newKeySet();

    public static void keepAfterTeaser(Player player) {
        TEASED.add(player.getUniqueId());
    }

    public static void closedOutsideEditor(Player player) {
        // Consumes the mark even when no session exists to extend.
        if (!TEASED.remove(player.getUniqueId())) return;
        EditorLastSession s = SESSIONS.get(player.getUniqueId());
        // Only lengthens short sessions. The five-minute window restarts from now, counted from
        // this close and not the earlier editor close.
        if (s != null && s.keptMillis < MILLIS_AFTER_TEASER) {
            SESSIONS.put(player.getUniqueId(), new EditorLastSession(System.currentTimeMillis(), MILLIS_AFTER_TEASER, s.layout));
        }
    }

    /**
     * Older inventory-based editor base that shares the stored plugin and offers translation
     * helpers.
     */
    @Deprecated
    public static abstract class LegacyEditorLayout extends CustomInventory {
        public LegacyEditorLayout(String name, int rows) {
            super(PLUGIN, name, rows);
        }

        protected String[] t(String key, Object... placeholder) {
            // Returns every translated line for the key with its placeholders applied.
            return Translations.t(Translatable.key(key, placeholder));
        }

        protected String[] t(Translatable key) {
            return Translations.t(key);
        }

        protected String t(boolean value) {
            String key = value ? "labels.yes-word" : "labels.no-word";
            // Uses only the first translated line of the yes or no word.
            return Translations.t(Translatable.key(key))[0];
        }

        public Translatable label(String value) {
            return Translatable.key("labels." + value);
        }
    }

    /**
     * Adds only a constructor that passes the wrapped inventory through, so editor code can refer
     * to the pagination wrapper by this name.
     */
    public static class EditorPaginationWrapper extends CustomInventory.PaginationWrapper {
        public EditorPaginationWrapper(CustomInventory sustainer) {
            super(sustainer);
        }
    }

    public static class EditorHolderWrapper extends CustomInventory.HolderWrapper {
        public EditorHolderWrapper(CustomInventory sustainer) {
            super(sustainer);
        }
    }
}
