/*
 * A legacy chest editor for one key. setup lays out clickable items that flip the key's enabled,
 * glowing and virtual flags or edit the name and lore of its item. onMenuClick lets the player
 * drop a held item on the key slot to replace the key item. Every change mutates the shared Key
 * and persists it through the keys manager, then redraws with updateInventorySync or reopens with
 * open; a failed save reports the error and closes the inventory. Name and lore edits close the
 * menu, read one chat line through TextReader and reopen the menu from that callback.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.keys.Key;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Legacy layout that edits one Key in place and returns to the parent layout it was given.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class EditorCrateKeyMenu extends EditorFacade.LegacyEditorLayout {

    /**
     * Raw slot for column 5, row 2, the same cell where setup draws the key item, so onMenuClick
     * can tell when an item is dropped onto it.
     */
    private static final int keyItemDragRawSlot = InventoryUtil.getPositionRaw(5, 2);

    private final Key key;
    /**
     * Layout that the go-back feather reopens.
     */
    private final EditorFacade.EditorLayout parent;

    public EditorCrateKeyMenu(Key key, EditorFacade.EditorLayout parent) {
        // The title is not known at this point, so it is passed as null and set from the
        // translation on the next line.
        super(null, 4);
        this.setTitle(this.t("editor.titles.key.show")[0]);
        // Allows items to be picked up, so the player can hold an item on the cursor for
        // onMenuClick to take as the new key item.
        this.setCanPickupInventoryItems(true);
        this.key = key;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inv) {
        ItemStack category = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        // The border is filled first so that the back button placed next in the last row replaces
        // one of the filler panes.
        this.fillBottomBorder(category);

        this.setItem(5, this.getRows(), ItemBuilder.of(XMaterial.FEATHER)
                .setDisplayName("§6" + this.t("labels.go-back")[0]), e -> parent.open(player));

        // Lime or gray dye and the yes or no %state% text show the current enabled flag; a click
        // inverts it and persists it.
        this.setItem(2, 2, ItemBuilder.of(key.isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE)
                .setDisplayName(this.t("editor.crate.key.enabled.title")[0])
                .setLore(this.t("editor.crate.key.enabled.description", "%state%", key.isEnabled() ? "§a" + this.t("labels.yes-word")[0] : "§c" + this.t("labels.no-word")[0])), e -> {
            // The flag is flipped before saving, so the redraw that follows shows the new state.
            key.setEnabled(!key.isEnabled());
            try {
                Crates.getKeysManager().saveKey(key);
                this.updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
        });

        // The lore is fixed English text, and Translations.r fills %state% with the translated yes
        // or no word.
        this.setItem(3, 2, ItemBuilder.of(XMaterial.ENCHANTED_BOOK)
                .setDisplayName("§aGlowing Key")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to add glowing effect on the key.",
                        "",
                        "&fIs Enabled: %state%",
                        "",
                        "&6Left-Click: &eToggle state."), "%state%", key.isGlowing() ? "§a" + this.t("labels.yes-word")[0] : "§c" + this.t("labels.no-word")[0])), e -> {
            key.setGlowing(!key.isGlowing());
            try {
                Crates.getKeysManager().saveKey(key);
                this.updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
        });

        // Builds the shown item from the key's own plain item, so this slot looks like the key
        // itself before the editor title and lore are applied.
        ItemBuilder keyItem = ItemBuilder.of(this.key.getPlainItem().build());

        this.setItem(5, 2, keyItem
                .setDisplayName(this.t("editor.crate.key.item.title")[0])
                .setLore(this.t("editor.crate.key.item.description", "%item_name%", BukkitUtil.translateColorCodes(keyItem.getDisplayName()), "%item_lore%", keyItem.getLore().isEmpty() ? "§7" + this.t("labels.empty")[0] : keyItem.getLore())), e -> {
            // Left click renames the item, shift plus right click clears its lore, and a plain
            // right click appends one lore line.
            if(e.isLeftClick()) {
                Translations.send(player, this.t("editor.messages.write-displayname-chat"));
                player.closeInventory();
                TextReader.askForInput(player, s -> {
                    if(s != null) {
                        // Input made only of spaces is rejected and nothing is saved; a null
                        // answer from TextReader skips both the check and the save.
                        if(s.replace(" ", "").isEmpty()) {
                            Translations.send(player, this.t("editor.errors.invalid-input"));
                        } else {
                            // The amount is forced to 1 before the new name is stored and saved.
                            this.key.getPlainItem().setCustomAmount(1);
                            this.key.getPlainItem().setCustomName(s);
                            try {
                                Crates.getKeysManager().saveKey(key);
                                Translations.send(player, this.t("editor.messages.displayname-updated", "%display_name%", BukkitUtil.translateColorCodes(s)));
                            } catch (Exception ex) {
                                Translations.error(player, ex);
                                player.closeInventory();
                            }
                        }
                    }
                    // The menu reopens in every case: after a save, after rejected input and after
                    // a null answer.
                    this.open(player);
                });
            } else if(e.isRightClick()) {
                if(e.isShiftClick()) {
                    this.key.getPlainItem().setCustomAmount(1);
                    // The lore list is cleared in place on the plain item, then the key is saved
                    // and the view redrawn.
                    this.key.getPlainItem().getCustomLore().clear();
                    try {
                        Crates.getKeysManager().saveKey(key);
                        Translations.send(player, this.t("editor.messages.lore-cleared"));
                        this.updateInventorySync(player);
                    } catch (Exception ex) {
                        Translations.error(player, ex);
                        player.closeInventory();
                    }
                } else {
                    // Unlike the rename path, any non-null line, blank ones included, is appended
                    // as a new lore line.
                    Translations.send(player, this.t("editor.messages.write-lore-line-chat"));
                    player.closeInventory();
                    TextReader.askForInput(player, s -> {
                        if (s != null) {
                            this.key.getPlainItem().getCustomLore().add(s);
                            try {
                                Crates.getKeysManager().saveKey(key);
                                Translations.send(player, this.t("editor.messages.lore-line-added"));
                            } catch (Exception ex) {
                                Translations.error(player, ex);
                                player.closeInventory();
                            }
                        }
                        // Reopens the menu whether or not a line was added.
                        this.open(player);
                    });
                }
            }
        });

        // Same toggle pattern as the glowing item, applied to the virtual flag.
        this.setItem(7,2, ItemBuilder.of(XMaterial.EXPERIENCE_BOTTLE)
                .setDisplayName("§aVirtual Key")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to set this key as virtual.",
                        "",
                        "&e&nThis means players will not",
                        "&e&nneed physical keys.",
                        "",
                        "&fIs Enabled: %state%",
                        "",
                        "&6Left-Click: &eToggle state."), "%state%", key.isVirtual() ? "§a" + this.t("labels.yes-word")[0] : "§c" + this.t("labels.no-word")[0])), e -> {
            key.setVirtual(!key.isVirtual());
            try {
                Crates.getKeysManager().saveKey(key);
                this.updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
        });

        // Filler pane in the last cell of row 2; it has no click action.
        this.setItem(8, 2, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE).setDisplayName("§a"));
    }

    @Override
    public void open(Player player) {
        // Opens with an EditorHolderWrapper around this layout as the inventory holder.
        this.open(player, new EditorFacade.EditorHolderWrapper(this));
    }

    @Override
    public void onMenuClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();

        int slot = e.getRawSlot();

        // Negative raw slots lie outside the inventory window and are ignored.
        if(slot < 0) return;

        // Dropping a cursor item on the key slot takes one of it as the new key item
        if(slot == keyItemDragRawSlot && e.getCursor().getType() != Material.AIR) {
            // The click is cancelled so the default placement does not run; the cursor is then
            // adjusted by hand.
            e.setCancelled(true);
            ItemStack newItem = e.getCursor().clone();
            // A cursor stack of 1 leaves the cursor empty; a larger stack, such as 5, has its
            // cursor amount lowered by one to 4. The clone passed to setCursor is the same object
            // handed to BaseItem.from.
            if(newItem.getAmount() - 1 == 0) {
                newItem.setAmount(1);
                e.setCursor(new ItemStack(Material.AIR));
            } else {
                newItem.setAmount(newItem.getAmount() - 1);
                e.setCursor(newItem);
            }
            this.key.setPlainItem(BaseItem.from(newItem));
            try {
                // A key that is not registered yet is registered instead of saved.
                if(this.key.isRegistered())
                    Crates.getKeysManager().saveKey(key);
                else
                    Crates.getKeysManager().registerKey(key, true);
                this.updateInventorySync(player);
            } catch (Exception ex) {
                Translations.error(player, ex);
                player.closeInventory();
            }
            // Returns after handling the drop; clicks on any other slot are not handled here.
            return;
        }
    }

}
