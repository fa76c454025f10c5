/*
 * A deprecated inventory menu edits a crate type's key. Its four rows hold a bottom border, a back
 * button to the parent layout, toggles for the key's enabled, glowing and virtual flags, and a
 * tile showing the key item that renames it or edits its lore through chat. Each handler first
 * changes the crate type's key in memory, then persists it through the CratesManager, and then
 * redraws the menu or reopens it after chat input. onMenuClick also lets the player drop a cursor
 * item onto the key tile to replace the key item, registering the crate type if it is not
 * registered yet.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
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
     * Key settings are read from and written to this object directly, so every handler mutates it
     * before asking the manager to save it.
     */
    private final CrateType crateType;
    /**
     * Raw slot of column 5, row 2, the cell where setup draws the key item; onMenuClick compares
     * clicks against it, so the two positions must stay the same.
     */
    private final static int keyItemDragRawSlot = InventoryUtil.getPositionRaw(5, 2);

    /**
     * Layout reopened by the back button.
     */
    private final EditorFacade.EditorLayout parent;

    public EditorCrateKeyMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // Four rows; the back button is placed on row getRows(), the same bottom row that
        // fillBottomBorder fills.
        super(null, 4);
        setTitle(t("editor.titles.crate.key")[0]);
        // The drop-onto-key flow in onMenuClick needs the player to hold an item from their own
        // inventory on the cursor, which this setting permits.
        setCanPickupInventoryItems(true);
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // Fetched once per setup and captured by every click handler below.
        CratesManager manager = ((PhoenixCrates) plugin).getCratesManager();
        ItemStack border = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();
        // The border goes in first, so the back button set afterwards on the bottom row replaces
        // the pane in its cell.
        fillBottomBorder(border);

        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER)
                        .setDisplayName("§6" + t("labels.go-back")[0]),
                event -> {
                    parent.open(player);
                }
        );

        // The icon and lore are fixed from the state at draw time: lime dye with a green yes word
        // when enabled, gray dye with a red no word otherwise.
        setItem(2, 2, ItemBuilder.of(crateType.getKey().isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                .setDisplayName(t("editor.crate.key.enabled.title")[0])
                .setLore(t("editor.crate.key.enabled.description", "%state%", crateType.getKey().isEnabled() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])),
                event -> {
                    // The flag is flipped in memory before saving; if the save throws, the flip
                    // stays in memory while the player gets the error text and the menu closes.
                    crateType.getKey().setEnabled(!crateType.getKey().isEnabled());

                    try {
                        manager.saveCrateType(crateType);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                        player.closeInventory();
                        e.printStackTrace();
                    }
                }
        );

        setItem(2, 2, ItemBuilder.of(crateType.getKey().isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                .setDisplayName(t("editor.crate.key.enabled.title")[0])
                .setLore(t("editor.crate.key.enabled.description", "%state%", crateType.getKey().isEnabled() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])),
                event -> {
                    crateType.getKey().setEnabled(!crateType.getKey().isEnabled());

                    try {
                        manager.saveCrateType(crateType);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                        player.closeInventory();
                        e.printStackTrace();
                    }
                }
        );

        // The lore is literal text with & colour codes passed through Translations.r, which also
        // swaps %state% for the yes or no word.
        setItem(3, 2, ItemBuilder.of(XMaterial.ENCHANTED_BOOK)
                .setDisplayName("§aGlowing Key")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to add glowing effect on the key.",
                        "",
                        "&fIs Enabled: %state%",
                        "",
                        "&6Left-Click: &eToggle state."
                ), "%state%", crateType.getKey().isGlowing() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])),
                event -> {
                    crateType.getKey().setGlowing(!crateType.getKey().isGlowing());
                    try {
                        manager.saveCrateType(crateType);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                        player.closeInventory();
                        e.printStackTrace();
                    }
                }
        );

        // Used only to read the current name and lore for the description; the tile itself is
        // drawn from a separate builder of the same raw stack.
        ItemBuilder keyItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
        setItem(5, 2, ItemBuilder.of(crateType.getKey().getRawItemStack())
                .setDisplayName(t("editor.crate.key.item.title")[0])
                .setLore(t("editor.crate.key.item.description",
                        "%item_name%", BukkitUtil.translateColorCodes(keyItem.getDisplayName()),
                        "%item_lore%", keyItem.getLore().isEmpty() ? "§7" + t("labels.empty")[0] : keyItem.getLore()
                )),
                event -> {
                    // Left click renames the key through chat; right click edits lore, with shift
                    // clearing it and a plain right click appending a line.
                    if (event.isLeftClick()) {
                        player.sendMessage(t("editor.messages.write-displayname-chat"));
                        // The inventory is closed so the player can type in chat; the callback
                        // reopens the menu itself.
                        player.closeInventory();
                        TextReader.askForInput(player, input -> {
                            if (input != null) {
                                // Whitespace-only input is rejected: "   " becomes "" after
                                // removing spaces and triggers the invalid-input message.
                                if (input.replace(" ", "").isEmpty()) {
                                    player.sendMessage(t("editor.errors.invalid-input"));
                                } else {
                                    // The stack is rebuilt from the key's current raw item, not
                                    // from keyItem, so edits saved since the menu was drawn are
                                    // kept; the amount is forced to 1.
                                    ItemBuilder editedItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
                                    editedItem.setAmount(1);
                                    editedItem.setDisplayName(input);
                                    crateType.getKey().setRawItemStack(editedItem.build());

                                    try {
                                        manager.saveCrateType(crateType);
                                        player.sendMessage(t("editor.messages.displayname-updated", "%display_name%", BukkitUtil.translateColorCodes(input)));
                                    } catch (Exception e) {
                                        player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                                        player.closeInventory();
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The menu is reopened on every outcome, including null input,
                            // rejected input and a failed save.
                            open(player);
                        });
                    } else if (event.isRightClick()) {
                        // Shift right click clears the lore and redraws in place, without closing
                        // the menu.
                        if (event.isShiftClick()) {
                            ItemBuilder editedItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
                            editedItem.setAmount(1);
                            editedItem.setLore(new ArrayList<>());
                            crateType.getKey().setRawItemStack(editedItem.build());

                            try {
                                manager.saveCrateType(crateType);
                                player.sendMessage(t("editor.messages.lore-cleared"));
                                updateInventorySync(player);
                            } catch (Exception e) {
                                player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                                player.closeInventory();
                                e.printStackTrace();
                            }
                        } else {
                            player.sendMessage(t("editor.messages.write-lore-line-chat"));
                            player.closeInventory();
                            // The lore line is not checked for blank input before it is appended;
                            // only a null value skips the edit.
                            TextReader.askForInput(player, loreLine -> {
                                if (loreLine != null) {
                                    ItemBuilder editedItem = ItemBuilder.of(crateType.getKey().getRawItemStack());
                                    editedItem.addLoreLine(loreLine);
                                    crateType.getKey().setRawItemStack(editedItem.build());
                                    try {
                                        manager.saveCrateType(crateType);
                                        player.sendMessage(t("editor.messages.lore-line-added"));
                                    } catch (Exception e) {
                                        player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                                        player.closeInventory();
                                        e.printStackTrace();
                                    }
                                }

                                // Reopened whether or not a line was added.
                                open(player);
                            });
                        }
                    }
                }
        );

        // Virtual toggle at column 7, following the same flip, save and redraw pattern as the
        // glowing toggle.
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
                        ), "%state%", crateType.getKey().isVirtual() ? "§a" + t("labels.yes-word")[0] : "§c" + t("labels.no-word")[0])),
                event -> {
                    crateType.getKey().setVirtual(!crateType.getKey().isVirtual());
                    try {
                        manager.saveCrateType(crateType);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                        player.closeInventory();
                        e.printStackTrace();
                    }
                }
        );

        // Filler pane with no click handler.
        setItem(8, 2, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE)
                .setDisplayName("§a")
        );
    }

    @Override
    public void open(Player player) {
        open(player, new LegacyEditorFacade.EditorHolderWrapper(this));
    }

    @Override
    public void onMenuClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        int slot = event.getRawSlot();
        // Negative raw slots, such as clicks outside the window, are ignored.
        if (slot < 0) return;

        // Dropping an item on the key slot takes one from the cursor and uses it as the new key item
        if (slot == keyItemDragRawSlot && event.getCursor().getType() != Material.AIR) {
            // Cancelling stops the click from placing the whole cursor stack into the slot; the
            // menu takes the item itself below.
            event.setCancelled(true);
            ItemStack newItem = event.getCursor().clone();

            // A cursor of 1 gives 1 - 1 = 0, so the cursor is emptied and the clone keeps amount
            // 1; a cursor of 16 has its clone set to 15 and put back as the cursor.
            if (newItem.getAmount() - 1 == 0) {
                newItem.setAmount(1);
                event.setCursor(new ItemStack(Material.AIR));
            } else {
                newItem.setAmount(newItem.getAmount() - 1);
                event.setCursor(newItem);
            }

            crateType.getKey().setRawItemStack(newItem);

            try {
                CratesManager manager = ((PhoenixCrates) plugin).getCratesManager();
                // Unlike the toggles, this path registers an unregistered crate type instead of
                // only saving it.
                if (crateType.isRegistered()) manager.saveCrateType(crateType);
                else manager.registerCrateType(crateType, true);
                updateInventorySync(player);
            } catch (Exception e) {
                player.sendMessage(t("error-processing", "%message%", e.getMessage()));
                player.closeInventory();
                e.printStackTrace();
                // On failure the menu is closed and no redraw happens.
                return;
            }

            return;
        }
    }

}
