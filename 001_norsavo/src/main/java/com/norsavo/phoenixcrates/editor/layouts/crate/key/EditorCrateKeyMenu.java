/*
 * Builds a four-row editor menu for a crate type's key. It toggles the key's enabled, glowing and
 * virtual flags, edits the key item's display name and lore through chat input, and takes an item
 * dropped from the cursor onto the key slot as the new key item. Picking up inventory items is
 * allowed so the player can carry an item to that slot, and onMenuClick handles the drop. Most
 * edits call saveCrateType and then refresh the menu in place; the chat-based edits reopen it
 * instead. The cursor drop registers the crate type if it is not yet registered.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateKeyMenu extends EditorFacade.LegacyEditorLayout {

    /**
     * Raw slot index of column 5, row 2, where setup shows the key item; onMenuClick compares
     * clicks against it to detect a drop onto the key.
     */
    private final static int keyItemDragRawSlot = InventoryUtil.getPositionRaw(5, 2);

    private final CrateType crateType;
    private final EditorFacade.EditorLayout parent;

    public EditorCrateKeyMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title is passed as null here and set just below from translations.
        super(null, 4);

        setTitle(t("editor.titles.crate.key")[0]);
        // Lets the player pick items up from their own inventory, so they can drop one onto the
        // key slot.
        setCanPickupInventoryItems(true);

        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        CratesManager manager = Crates.getCratesManager();
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        fillBottomBorder(glass);
        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER)
                .setDisplayName("§6" + t("labels.go-back")[0]), event -> {
            parent.open(player);
        });

        // Shows lime dye when the key is enabled and gray dye when it is not; a click flips the
        // flag, saves it and redraws, so the icon and state text follow the new value.
        setItem(2, 2, ItemBuilder.of(crateType.getKey().isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                .setDisplayName(t("editor.crate.key.enabled.title")[0])
                .setLore(t("editor.crate.key.enabled.description", "%state%", crateType.getKey().isEnabled() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])), (event) -> {
            crateType.getKey().setEnabled(!crateType.getKey().isEnabled());

            try {
                manager.saveCrateType(crateType);

                updateInventorySync(player);
            } catch (Exception ex) {
                com.norsavo.phoenixcrates.internal.Translations.error(player, ex);
                player.closeInventory();
            }
        });

        setItem(2, 2, ItemBuilder.of(crateType.getKey().isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                .setDisplayName(t("editor.crate.key.enabled.title")[0])
                .setLore(t("editor.crate.key.enabled.description", "%state%", crateType.getKey().isEnabled() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])), (event) -> {
            crateType.getKey().setEnabled(!crateType.getKey().isEnabled());

            try {
                manager.saveCrateType(crateType);

                updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
        });

        // Flips the glowing flag the same way; the lore shows the current state as a translated
        // yes or no.
        setItem(3, 2, ItemBuilder.of(XMaterial.ENCHANTED_BOOK)
                .setDisplayName("§aGlowing Key")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to add glowing effect on the key.",
                        "",
                        "&fIs Enabled: %state%",
                        "",
                        "&6Left-Click: &eToggle state."
                ), "%state%", crateType.getKey().isGlowing() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])), event -> {
            crateType.getKey().setGlowing(!crateType.getKey().isGlowing());

            try {
                manager.saveCrateType(crateType);

                updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
        });

        // A separate builder reads the stored item's own name and lore for the description,
        // because the displayed copy gets its name and lore replaced by the editor text.
        ItemBuilder keyItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
        setItem(5, 2, ItemBuilder.of(crateType.getKey().getRawItemStack())
                .setDisplayName(t("editor.crate.key.item.title")[0])
                .setLore(t("editor.crate.key.item.description",
                        "%item_name%", BukkitUtil.translateColorCodes(keyItem.getDisplayName()),
                        "%item_lore%", keyItem.getLore().isEmpty() ? "§7" + t("labels.empty")[0] : keyItem.getLore())), (event) -> {
            // A left click renames the key item through chat.
            if (event.isLeftClick()) {
                Translations.send(player, t("editor.messages.write-displayname-chat"));
                player.closeInventory();

                TextReader.askForInput(player, (input) -> {
                    if (input != null) {
                        // Names made only of spaces are rejected, and the key item is left
                        // unchanged.
                        if (input.replace(" ", "").isEmpty()) {
                            Translations.send(player, t("editor.errors.invalid-input"));
                        } else {
                            // The item is rebuilt from the stored stack with its amount forced to
                            // 1, so the key stays a single item whatever amount was stored.
                            ItemBuilder tempItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
                            tempItem.setAmount(1);
                            tempItem.setDisplayName(input);
                            crateType.getKey().setRawItemStack(tempItem.build());

                            try {
                                manager.saveCrateType(crateType);

                                Translations.send(player, t("editor.messages.displayname-updated", "%display_name%", BukkitUtil.translateColorCodes(input)));
                            } catch (Exception ex) {
                                Translations.error(player, ex);
                                player.closeInventory();
                            }
                        }
                    }

                    // Reopens the menu after any input, including rejected or null input.
                    open(player);
                });
            } else if (event.isRightClick()) {
                // Shift+right click removes all lore and refreshes in place. A plain right click
                // asks for a lore line in chat.
                if (event.isShiftClick()) {
                    ItemBuilder tempItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
                    tempItem.setAmount(1);
                    tempItem.setLore(new ArrayList<>());
                    crateType.getKey().setRawItemStack(tempItem.build());

                    try {
                        manager.saveCrateType(crateType);

                        Translations.send(player, t("editor.messages.lore-cleared"));
                        updateInventorySync(player);
                    } catch (Exception ex) {
                        Translations.error(player, ex);
                        player.closeInventory();
                    }
                } else {
                    Translations.send(player, t("editor.messages.write-lore-line-chat"));
                    player.closeInventory();

                    // Unlike the name, a lore line has no blank check: any non-null text, even an
                    // empty one, is appended.
                    TextReader.askForInput(player, (loreLine) -> {
                        if (loreLine != null) {
                            ItemBuilder tempItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
                            tempItem.addLoreLine(loreLine);
                            crateType.getKey().setRawItemStack(tempItem.build());

                            try {
                                manager.saveCrateType(crateType);

                                Translations.send(player, t("editor.messages.lore-line-added"));
                            } catch (Exception ex) {
                                Translations.error(player, ex);
                                player.closeInventory();
                            }
                        }

                        open(player);
                    });
                }
            }
        });

        // Flips the virtual flag with the same save-and-refresh steps as the other toggles.
        setItem(7, 2, ItemBuilder.of(XMaterial.EXPERIENCE_BOTTLE)
                .setDisplayName("§aVirtual Key")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to set this key as virtual.",
                        "",
                        "&a&nThis means players will not",
                        "&a&nneed physical keys.",
                        "",
                        "&fIs Enabled: %state%",
                        "",
                        "&6Left-Click: &eToggle state."
                ), "%state%", crateType.getKey().isVirtual() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])), event -> {
            crateType.getKey().setVirtual(!crateType.getKey().isVirtual());

            try {
                manager.saveCrateType(crateType);

                updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
        });

        // Places a gray pane with no click action in column 8 of row 2.
        setItem(8, 2, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE)
                .setDisplayName("§a"));
    }

    @Override
    public void open(Player player) {
        // Opens through the editor holder wrapper, so clicks are routed back to this layout.
        open(player, new LegacyEditorFacade.EditorHolderWrapper(this));
    }

    @Override
    public void onMenuClick(InventoryClickEvent event) {
        // The clicker is cast to Player; it is only used for messages and for refreshing or
        // closing the menu.
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        // Negative raw slots, such as clicks outside the window, are ignored.
        if (slot < 0) {
            return;
        }

        // Dropping an item from the cursor onto the key slot takes one of it as the new key item
        if (slot == keyItemDragRawSlot && event.getCursor().getType() != Material.AIR) {
            // Cancels the normal placement so the item does not land in the menu slot; the click
            // is instead turned into a change to the key.
            event.setCancelled(true);
            ItemStack newItem = event.getCursor().clone();
            // Trace: with one item on the cursor, the key item gets amount 1 and the cursor is
            // emptied. With more items, the cursor keeps one fewer than before.
            if (newItem.getAmount() - 1 == 0) {
                newItem.setAmount(1);
                event.setCursor(new ItemStack(Material.AIR));
            } else {
                newItem.setAmount(newItem.getAmount() - 1);
                event.setCursor(newItem);
            }

            crateType.getKey().setRawItemStack(newItem);

            try {
                CratesManager manager = Crates.getCratesManager();
                // A crate type not registered yet is registered here instead of saved, as in the
                // hologram editor's save.
                if (crateType.isRegistered()) {
                    manager.saveCrateType(crateType);
                } else {
                    manager.registerCrateType(crateType, true);
                }

                updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }

            // Returns once the drop is handled; clicks on other slots fall through with no further
            // handling in this method.
            return;
        }

    }
}
