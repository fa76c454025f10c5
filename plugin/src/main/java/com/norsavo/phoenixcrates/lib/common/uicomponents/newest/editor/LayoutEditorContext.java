/*
 * Lets a player rearrange a menu's configured items in a live chest and writes the new slot
 * positions back when the chest closes. open checks the enabled flag, asks the target for a
 * working copy and opens an Editor on it. The Editor tags every item it draws with its
 * configuration key and records the viewer in the shared editing set. On close it reads the tagged
 * items back into slot lists, strips stray copies from the player, saves the copy through the
 * target and reopens the parent if one was given. disable closes the chests of tracked viewers who
 * are online, which runs that same save, and then clears the flag.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The layout editor: shows a menu's configured items in a chest of the menu's size, lets the
 * player move them around, and on close writes each item's new slots back to the menu's
 * configuration. Every shown item carries its configuration key, so items can be told apart.
 */
public class LayoutEditorContext {

    /**
     * NBT tag holding each shown item's configuration key; onRender writes it and keyOf reads it
     * back, so both must use this same name.
     */
    private static final String KEY_TAG = "layout-editor-key";

    private final ServerPlugin plugin;
    private final PluginTranslationsProvider translations;
    private final Supplier<String> prefix;
    /**
     * UUIDs of players whose editor is open: added in onInitialize, removed in onClose, and walked
     * by disable.
     */
    private final Set<UUID> editing = ConcurrentHashMap.newKeySet();
    /**
     * Starts false, so open refuses every session until enable is called.
     */
    private boolean enabled;

    public LayoutEditorContext(ServerPlugin plugin, PluginTranslationsProvider translations, Supplier<String> prefix) {
        this.plugin = plugin;
        this.translations = translations;
        this.prefix = prefix;
    }

    public void enable() {
        this.enabled = true;
    }

    /**
     * Closes every open editor, which saves it, then refuses new sessions.
     */
    public void disable() {
        // Iterates a snapshot because each closeInventory runs onClose, which removes that viewer
        // from editing during the loop.
        for (UUID uuid : new ArrayList<>(editing)) {
            Player player = plugin.getOriginal().getServer().getPlayer(uuid);
            // A null player means the UUID is not online; it is skipped and its entry stays in the
            // set.
            if (player != null) player.closeInventory();
        }
        this.enabled = false;
    }

    /**
     * Opens the editor on a copy of the target's configuration; parent (may be null) is reopened
     * after saving.
     */
    public void open(Player viewer, MenuLayoutTarget target, ContainerLayout parent) {
        if (!enabled) {
            message(viewer, "layout-editor.disabled");
            return;
        }
        // All edits go to this copy, which reaches the target again only through target.save when
        // the chest closes.
        ContainerConfiguration configuration = target.copy();
        if (configuration == null) {
            message(viewer, "layout-editor.read-failed", "%menu%", target.getName());
            return;
        }
        new Editor(target, configuration, parent).open(viewer);
        message(viewer, "layout-editor.opened", "%menu%", target.getName());
    }

    /**
     * Sends a translated message with the plugin prefix in front of each line.
     */
    public void message(Player player, String key, Object... placeholders) {
        // Each translated line becomes its own chat message, and the prefix supplier is asked
        // again for every line.
        for (String line : translations.translate(Translatable.key(key, placeholders))) {
            player.sendMessage(prefix.get() + line);
        }
    }

    /**
     * One Editor per session; it holds the target, the working copy being edited and the layout to
     * return to (null for none).
     */
    private class Editor extends AbstractContainer {
        private final MenuLayoutTarget target;
        private final ContainerConfiguration configuration;
        private final ContainerLayout parent;

        Editor(MenuLayoutTarget target, ContainerConfiguration configuration, ContainerLayout parent) {
            super(LayoutEditorContext.this.plugin);
            this.target = target;
            this.configuration = configuration;
            this.parent = parent;
        }

        @Override
        public void onInitialize(ContainerView view) {
            // Items may be picked up and moved anywhere in the chest.
            view.setCancelOnContainerClick(false);
            view.setCancelOnOtherInventoryClick(false);
            // Recorded here so that disable can find and close this viewer.
            editing.add(view.getViewer().getUniqueId());
        }

        @Override
        public void onOpen(OpenViewContext context) {
            context.setContainerTitle(Utilities.getNMSFactory().translateColorCodes("&8Layout: " + target.getName()));
            // The chest has the menu's configured row count, so configured slot numbers map
            // directly onto chest slots; for example, 3 rows give 27 slots.
            context.setContainerType(ContainerType.fromRows(configuration.getSettings().getRows()));
        }

        /**
         * Items filling the whole menu (negative slot) are not shown and keep their setting.
         */
        @Override
        public void onRender(RenderViewContext context) {
            for (Map.Entry<String, ContainerItemsConfiguration.ItemConfiguration> entry : configuration.getItems().entrySet()) {
                ContainerItemsConfiguration.ItemConfiguration item = entry.getValue();
                // An empty slot compound has no first slot, so it is skipped before getFirst is
                // read.
                if (item.getSlot().length() == 0 || item.getSlot().getFirst() < 0) continue;
                List<String> lore = new ArrayList<>(item.getLore());
                // The key is appended as a dark gray last lore line so the player can tell the
                // entries apart; save identifies items by the NBT tag, not by this line.
                lore.add("&8" + entry.getKey());
                ItemStack stack = ItemBuilder.of(item.getMaterial().parseItem())
                        .setDisplayName(Utilities.getNMSFactory().translateColorCodes(item.getDisplayName().isEmpty() ? "&r" : item.getDisplayName()))
                        .setLore(Utilities.getNMSFactory().translateColorCodes(lore))
                        .setNbtTag(KEY_TAG, entry.getKey())
                        .build();
                // The same tagged stack goes into each configured slot, so an entry with several
                // slots shows identical copies.
                for (int slot : item.getSlot().asArray()) context.setSlot(slot, stack);
            }
        }

        @Override
        public void onClose(CloseViewContext context) {
            Player viewer = context.getViewer();
            editing.remove(viewer.getUniqueId());
            // Reads the chest's contents as they are at the moment of closing.
            save(viewer, context.getContainerView().getInventory());
            // The parent is scheduled through runSync with a delay of 1 rather than being opened
            // inside this close handler.
            if (parent != null) plugin.getScheduler().runSync(() -> parent.open(viewer), 1);
        }

        /**
         * Each key gets the slots where its item now lies; a key whose items were all taken out
         * keeps its old slots. Copies left in the player's own inventory are removed.
         */
        private void save(Player viewer, Inventory inventory) {
            // Slots are collected in ascending order for each key; for example, key "close" found
            // in slots 8 and 26 gives [8, 26].
            Map<String, List<Integer>> slots = new LinkedHashMap<>();
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                String key = keyOf(inventory.getItem(slot));
                if (key != null) slots.computeIfAbsent(key, k -> new ArrayList<>()).add(slot);
            }
            // Tagged copies the player moved into their own inventory are deleted, so editor items
            // never leave as real items.
            ItemStack[] contents = viewer.getInventory().getContents();
            for (int slot = 0; slot < contents.length; slot++) {
                if (keyOf(contents[slot]) != null) viewer.getInventory().setItem(slot, null);
            }
            // The same applies to a tagged item still held on the cursor.
            if (keyOf(viewer.getItemOnCursor()) != null) viewer.setItemOnCursor(null);

            // Only keys that are still present in the chest are updated, and keys that are not in
            // the configuration are ignored.
            for (Map.Entry<String, List<Integer>> entry : slots.entrySet()) {
                ContainerItemsConfiguration.ItemConfiguration item = configuration.getItems().get(entry.getKey());
                if (item != null) item.setSlot(new SlotCompound(entry.getValue()));
            }
            // A failed save is logged and reported to the player but not rethrown, so onClose
            // still goes on to reopen the parent.
            try {
                target.save(configuration);
                message(viewer, "layout-editor.saved", "%menu%", target.getName());
            } catch (Exception ex) {
                plugin.getLogger().error("Could not save the layout of " + target.getName(), ex);
                message(viewer, "layout-editor.save-failed", "%menu%", target.getName());
            }
        }

        private String keyOf(ItemStack item) {
            if (item == null || item.getType() == Material.AIR) return null;
            String key = ItemBuilder.of(item).getNbtTagString(KEY_TAG);
            // An empty tag value is treated the same as a missing one.
            return key == null || key.isEmpty() ? null : key;
        }
    }
}
