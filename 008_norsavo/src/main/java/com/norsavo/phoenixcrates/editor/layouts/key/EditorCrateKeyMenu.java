/*
 * Deprecated inventory editor for one key, built on the legacy layout. setup draws a four-row menu
 * whose buttons toggle the key's enabled, glowing and virtual flags, rename the key item, edit its
 * lore and go back to the parent layout. Each change is written straight to the Key and persisted
 * with the keys manager's saveKey, then the menu is redrawn with updateInventorySync or reopened
 * with open; an exception reports the error to the player and closes the inventory. onMenuClick
 * separately lets the player drop a cursor item on the key slot to replace the key's item,
 * registering the key if it is not registered yet.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateKeyMenu extends EditorFacade.LegacyEditorLayout {
    /**
     * Raw slot index for the same (5, 2) position where setup places the key item button;
     * onMenuClick compares clicked raw slots against it to catch an item dropped there.
     */
    private static final int keyItemDragRawSlot = InventoryUtil.getPositionRaw(5, 2);
    /**
     * Edited in place: every button mutates this instance and then saves it.
     */
    private final Key key;
    /**
     * Layout reopened by the go-back feather.
     */
    private final EditorFacade.EditorLayout parent;

    public EditorCrateKeyMenu(Key key, EditorFacade.EditorLayout parent) {
        // No holder is passed and the menu gets four rows, so getRows() in setup puts the back
        // button on row 4.
        super(null, 4);
        // t returns the translated lines as an array; only the first line becomes the title.
        setTitle(t("editor.titles.key.show")[0]);
        // Lets items in the player's own inventory be picked up while this menu is open; the drop
        // handling in onMenuClick works from whatever item is on the cursor.
        setCanPickupInventoryItems(true);
        this.key = key;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        ItemStack glass = ItemBuilder
                .of(Material.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();
        // Border panes carry only a colour code as their name, so no visible text shows.
        fillBottomBorder(glass);
        // Back button in column 5 of the last row.
        setItem(5, getRows(),
                ItemBuilder.of(Material.FEATHER).setDisplayName("§6" + t("labels.go-back")[0]),
                event -> parent.open(player));
        // Dye colour and the %state% placeholder both follow the enabled flag as it stands when
        // setup runs, e.g. lime dye with the green yes word when enabled.
        setItem(2, 2,
                ItemBuilder
                        .of(key.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE)
                        .setDisplayName(t("editor.crate.key.enabled.title")[0])
                        .setLore(t("editor.crate.key.enabled.description", "%state%",
                                key.isEnabled() ? "§a" + t("labels.yes-word")[0]
                                        : "§c" + t("labels.no-word")[0])),
                event -> {
                    // Flip first, then persist; updateInventorySync redraws so the dye and state
                    // text show the new value.
                    key.setEnabled(!key.isEnabled());
                    try {
                        Crates.getKeysManager().saveKey(key);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        Translations.error(player, e);
                        player.closeInventory();
                    }
                });
        // Lore here is fixed text passed through Translations.r only to fill %state%, not a
        // translation key.
        setItem(3, 2,
                ItemBuilder
                        .of(Material.ENCHANTED_BOOK)
                        .setDisplayName("§aGlowing Key")
                        .setLore(
                                Translations.r(Lists.newArrayList("&7By clicking here you will be able",
                                        "&7to add glowing effect on the key.", "", "&fIs Enabled: %state%", "",
                                        "&6Left-Click: &eToggle state."), "%state%",
                                        key.isGlowing() ? "§a" + t("labels.yes-word")[0]
                                                : "§c" + t("labels.no-word")[0])),
                event -> {
                    key.setGlowing(!key.isGlowing());
                    try {
                        Crates.getKeysManager().saveKey(key);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        Translations.error(player, e);
                        player.closeInventory();
                    }
                });
        // The builder starts from the key's current item so the button shows the real key item,
        // with the title and description set over its name and lore.
        ItemBuilder keyItem = ItemBuilder.of(key.getPlainItem().build());
        setItem(5, 2,
                keyItem
                        .setDisplayName(t("editor.crate.key.item.title")[0])
                        .setLore(
                                t("editor.crate.key.item.description", "%item_name%",
                                        BukkitUtil.translateColorCodes(keyItem.getDisplayName()), "%item_lore%",
                                        keyItem.getLore().isEmpty() ? "§7" + t("labels.empty")[0]
                                                : keyItem.getLore())),
                event -> {
                    // Left-click renames, plain right-click adds a lore line, shift right-click
                    // clears the lore; other click kinds do nothing.
                    if (event.isLeftClick()) {
                        // One callback serves both the Bedrock form and chat input; a null answer
                        // changes nothing, and the menu is reopened in every case.
                        Consumer<String> answer = input -> {
                            if (input != null) {
                                // Input made only of spaces, e.g. "   ", is refused with the
                                // invalid-input message and nothing is saved.
                                if (input.replace(" ", "").isEmpty()) {
                                    Translations.send(player, t("editor.errors.invalid-input"));
                                } else {
                                    // Amount is set to 1 before the name, so the renamed key item
                                    // is a single item.
                                    key.getPlainItem().setCustomAmount(1);
                                    key.getPlainItem().setCustomName(input);
                                    try {
                                        Crates.getKeysManager().saveKey(key);
                                        Translations.send(player, t("editor.messages.displayname-updated", "%display_name%",
                                                BukkitUtil.translateColorCodes(input)));
                                    } catch (Exception e) {
                                        Translations.error(player, e);
                                        player.closeInventory();
                                    }
                                }
                            }
                            open(player);
                        };

                        // When askValue returns true a Bedrock form handles the prompt, prefilled
                        // with the current name, and the chat route below is skipped.
                        if (BedrockForms.askValue(player, "bedrock.input.key-name", key.getPlainItem().getCustomName(), answer)) return;
                        Translations.send(player, t("editor.messages.write-displayname-chat"));
                        // The inventory is closed so the player can type in chat; the answer
                        // callback reopens the menu afterwards.
                        player.closeInventory();
                        TextReader.askForInput(player, answer);
                        return;
                    }
                    if (event.isRightClick()) {
                        if (event.isShiftClick()) {
                            // Clearing also resets the amount to 1, as the rename path does.
                            key.getPlainItem().setCustomAmount(1);
                            key.getPlainItem().getCustomLore().clear();
                            try {
                                Crates.getKeysManager().saveKey(key);
                                Translations.send(player, t("editor.messages.lore-cleared"));
                                updateInventorySync(player);
                            } catch (Exception e) {
                                Translations.error(player, e);
                                player.closeInventory();
                            }
                        } else {
                            // Any non-null line is appended to the end of the custom lore and
                            // saved.
                            Consumer<String> answer = loreLine -> {
                                if (loreLine != null) {
                                    key.getPlainItem().getCustomLore().add(loreLine);
                                    try {
                                        Crates.getKeysManager().saveKey(key);
                                        Translations.send(player, t("editor.messages.lore-line-added"));
                                    } catch (Exception e) {
                                        Translations.error(player, e);
                                        player.closeInventory();
                                    }
                                }
                                open(player);
                            };
                            // The Bedrock prompt starts empty because a new line is being added,
                            // unlike the rename prompt which shows the current name.
                            if (BedrockForms.askValue(player, "bedrock.input.key-lore", "", answer)) return;

                            Translations.send(player, t("editor.messages.write-lore-line-chat"));
                            player.closeInventory();
                            TextReader.askForInput(player, answer);
                        }
                    }
                });

        // Virtual toggle, handled like the glowing one: flip, save, redraw.
        setItem(7, 2,
                ItemBuilder
                        .of(Material.EXPERIENCE_BOTTLE)
                        .setDisplayName("§aVirtual Key")
                        .setLore(
                                Translations.r(Lists.newArrayList("&7By clicking here you will be able",
                                        "&7to set this key as virtual.", "",
                                        "&e&nThis means players will not", "&e&nneed physical keys.", "", "&fIs Enabled: %state%", "",
                                        "&6Left-Click: &eToggle state."), "%state%",
                                        key.isVirtual() ? "§a" + t("labels.yes-word")[0]
                                                : "§c" + t("labels.no-word")[0])),
                event -> {
                    key.setVirtual(!key.isVirtual());
                    try {
                        Crates.getKeysManager().saveKey(key);
                        updateInventorySync(player);
                    } catch (Exception e) {
                        Translations.error(player, e);
                        player.closeInventory();
                    }
                });

        // Filler pane with no click action.
        setItem(8, 2,
                ItemBuilder
                        .of(Material.GRAY_STAINED_GLASS_PANE)
                        .setDisplayName("§a")
        );
    }

    @Override
    public void open(Player player) {
        // The go-back target and the rename and lore callbacks all call this to show the menu
        // again, wrapped in an EditorHolderWrapper built from this layout.
        open(player, new EditorFacade.EditorHolderWrapper(this));
    }

    @Override
    public void onMenuClick(InventoryClickEvent event) {
        // The cast assumes the clicker is a player.
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();

        // Negative raw slots address no slot in the view and are ignored.
        if (slot < 0) return;

        // Only the key slot is handled here; clicks elsewhere get no treatment from this method.
        if (slot == keyItemDragRawSlot) {
            // With an empty cursor nothing is being dropped, so the method returns without
            // cancelling the event.
            if (event.getCursor().getType() == Material.AIR) {
                return;
            }
            // Cancelling stops the default placement; the cursor is adjusted by hand below.
            event.setCancelled(true);
            ItemStack newItem = event.getCursor().clone();
            // One item is taken from the cursor. With a single item the cursor is emptied and that
            // item becomes the key item; with a stack of 5 the cursor is set to 4, and that same
            // 4-item stack object is what BaseItem.from receives.
            if (newItem.getAmount() - 1 == 0) {
                newItem.setAmount(1);
                event.setCursor(new ItemStack(Material.AIR));
            } else {
                newItem.setAmount(newItem.getAmount() - 1);
                event.setCursor(newItem);
            }

            key.setPlainItem(BaseItem.from(newItem));
            try {
                // A key that is not registered yet is registered with the new item rather than
                // saved.
                if (key.isRegistered()) {
                    Crates.getKeysManager().saveKey(key);
                } else {
                    Crates.getKeysManager().registerKey(key, true);
                }
                updateInventorySync(player);
            } catch (Exception e) {
                Translations.error(player, e);
                player.closeInventory();
            }
            return;
        }
    }
}
