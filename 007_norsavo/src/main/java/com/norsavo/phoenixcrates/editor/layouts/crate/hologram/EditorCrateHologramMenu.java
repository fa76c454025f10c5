/*
 * Deprecated inventory menu for editing a crate type's hologram lines and hologram offset. setup
 * draws a bottom border, a back button that reopens the parent layout, and two clickable items.
 * Their handlers change the crate type's hologram list or offset and then call save. save persists
 * or registers the crate type, then refreshes this menu for the player or reopens it. Adding a
 * text line goes through chat: the inventory closes, TextReader collects the input, and its
 * callback adds the line and reopens the menu.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.hologram;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class EditorCrateHologramMenu extends CustomInventory {

    /**
     * The crate type whose hologram settings this menu reads and changes.
     */
    private final CrateType crateType;
    /**
     * The editor layout the back button returns to.
     */
    private final EditorFacade.EditorLayout parent;

    public EditorCrateHologramMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title embeds the humanized crate identifier.
        super(
                parent.getPlugin(),
                Translations.t("editor.titles.crate.hologram", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0],
                4
        );
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        PhoenixCrates plugin = (PhoenixCrates) getPlugin();
        CratesManager cratesManager = plugin.getCratesManager();

        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        fillBottomBorder(glass);

        // The back button sits in the last row reported by getRows and reopens the parent layout
        // for the same player.
        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER)
                .setDisplayName("§6" + Translations.t("labels.go-back")[0]), inventoryClickEvent -> parent.open(player));

        // Copy used only for the lore, so the "(empty)" placeholder never ends up in the crate
        // type's real line list.
        List<String> lines = new ArrayList<>();
        if (crateType.getHologramLines().size() == 0) {
            lines.add("(" + Translations.t("labels.empty")[0] + ")");
        } else {
            lines.addAll(crateType.getHologramLines());
        }

        setItem(4, 2, ItemBuilder.of(XMaterial.BOOK)
                .setDisplayName("§aHologram Lines")
                .setLore(Translations.r(Lists.newArrayList(
                        "&7By clicking here you will be able to",
                        "&7configure the hologram lines of this crate.",
                        "",
                        "&fLines:",
                        "&7- %lines%",
                        "",
                        "&e&lTIP: &7You can use &e%name%&7, &e%cooldown%&7, &e%virtual_keys%",
                        "       &7and &ePlaceholderAPI&7.",
                        "",
                        "&6Left-Click: &eAdd Line.",
                        "&6Right-Click: &eRemove Last Line.",
                        "&6Shift + Left-Click: &eAdd Empty Line.",
                        "&6Shift + Right-Click: &eClear Lines."
                ), "%lines%", lines)), inventoryClickEvent -> {
            // Left adds a line (shift adds an empty one); right removes the last line (shift
            // clears all lines).
            if (inventoryClickEvent.isLeftClick()) {
                if (inventoryClickEvent.isShiftClick()) {
                    crateType.getHologramLines().add("");
                    save(player);
                } else {
                    player.sendMessage(Translations.t("editor.write-in-chat"));
                    // The inventory closes so the player can type in chat; the TextReader callback
                    // runs once the input arrives.
                    player.closeInventory();
                    TextReader.askForInput(player, input -> {
                        // A null input skips the add, but the menu is still reopened below.
                        if (input != null) {
                            // Whitespace-only input is rejected, e.g. "  " becomes "" after
                            // removing spaces.
                            if (input.replace(" ", "").length() == 0) {
                                player.sendMessage(Translations.t("editor.invalid-input"));
                            } else {
                                crateType.getHologramLines().add(input);
                                save(player);
                            }
                        }
                        // Reopens the menu whatever the input turned out to be.
                        open(player);
                    });
                }
            } else if (inventoryClickEvent.isRightClick()) {
                if (inventoryClickEvent.isShiftClick()) {
                    crateType.getHologramLines().clear();
                    save(player);
                } else {
                    // Without this guard an empty list would reach remove(-1).
                    if (crateType.getHologramLines().size() == 0) return;
                    crateType.getHologramLines().remove(crateType.getHologramLines().size() - 1);
                    save(player);
                }
            }
        });

        setItem(6, 2, ItemBuilder.of(XMaterial.FLINT)
                .setDisplayName("§aHologram Offset")
                .setLore(Translations.r(Lists.newArrayList(
                        "§7This option allows you to adjust the hologram",
                        "§7position based on the crate location.",
                        "",
                        "§fOffset: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(crateType.getHologramOffset()))), inventoryClickEvent -> {
            // Steps are 0.1 or 1 in either direction, then clamped to [-5, 5]; e.g. 4.5 plus a
            // shift-left of 1 gives 5.5, stored as 5.0. Repeated 0.1 steps add floating-point
            // drift, which the lore hides by formatting through DECIMAL1_FORMAT.
            double offset = crateType.getHologramOffset();
            if (inventoryClickEvent.isLeftClick()) {
                offset += inventoryClickEvent.isShiftClick() ? 1 : 0.1;
            } else if (inventoryClickEvent.isRightClick()) {
                offset -= inventoryClickEvent.isShiftClick() ? 1 : 0.1;
            }
            offset = MathUtil.clamp(offset, -5.0, 5.0);
            crateType.setHologramOffset(offset);
            // Holograms of crates of this type that are already placed are moved now, so the new
            // offset shows before the save.
            for (Crate crate : cratesManager.getCratesByType(crateType)) {
                crate.getHologram().moveTo(crate.getHologramLocation());
            }
            save(player);
        });

    }

    @Override
    public void open(Player player) {
        // Opens with a LegacyEditorFacade.EditorHolderWrapper around this menu.
        open(player, new LegacyEditorFacade.EditorHolderWrapper(this));
    }

    /**
     * Persists the crate type, then refreshes the menu if the player is still viewing it.
     * Otherwise it reopens the menu, e.g. after the chat prompt closed it.
     */
    private void save(Player player) {
        try {
            CratesManager cratesManager = ((PhoenixCrates) getPlugin()).getCratesManager();
            if (crateType.isRegistered())
                cratesManager.saveCrateType(crateType);
            else
                cratesManager.registerCrateType(crateType, true);

            if (getViewers().contains(player)) {
                updateInventorySync(player);
            } else {
                open(player);
            }
        } catch (Exception ex) {
            // On failure the player sees the exception message, the inventory is closed and the
            // stack trace goes to standard error.
            player.sendMessage(Translations.t("error-processing", "%message%", ex.getMessage()));
            player.closeInventory();
            ex.printStackTrace();
        }
    }
}
