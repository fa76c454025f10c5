/*
 * Builds a four-row editor menu for one crate type's hologram. The book item edits the hologram's
 * line list: it can add a typed line, add an empty line, remove the last line or clear them all.
 * The flint item steps the hologram offset within -5 to 5 and moves the holograms of every crate
 * of that type at once. Each edit goes through save, which persists or registers the crate type
 * and then refreshes or reopens the menu. The feather item returns to the parent layout.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.hologram;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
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
     * The crate type edited in place; every click handler mutates this object before calling save.
     */
    private final CrateType crateType;
    /**
     * The layout that the back button reopens.
     */
    private final EditorFacade.EditorLayout parent;

    public EditorCrateHologramMenu(CrateType crateType, EditorFacade.EditorLayout parent) {
        // Uses the first translated string as the title, with the humanized identifier in place of
        // %crate%, and gives the menu four rows.
        super(parent.getPlugin(), Translations.t("editor.titles.crate.hologram", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        CratesManager manager = Crates.getCratesManager();
        ItemStack glass = ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§2")
                .build();

        // The border is filled before the back button is placed, so the feather is set into a
        // bottom-row slot after the glass.
        fillBottomBorder(glass);
        setItem(5, getRows(), ItemBuilder.of(XMaterial.FEATHER)
                .setDisplayName("§6" + Translations.t("labels.go-back")[0]), event -> {
            parent.open(player);
        });

        List<String> lines = new ArrayList<>();
        // An empty hologram list puts the translated "empty" label in the lore's %lines%
        // placeholder, so the lore does not show a bare "- ".
        if (crateType.getHologramLines().size() == 0) {
            lines.add("(" + Translations.t("labels.empty")[0] + ")");
        } else
            lines.addAll(crateType.getHologramLines());

        setItem(4, 2, ItemBuilder.of(XMaterial.BOOK)
                .setDisplayName("§aHologram Lines")
                .setLore(
                        Translations.r(Lists.newArrayList(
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
                        ), "%lines%", lines)), event -> {
            // Shift+left adds a blank line directly, while a plain left click asks for the line in
            // chat.
            if (event.isLeftClick()) {
                if (event.isShiftClick()) {
                    crateType.getHologramLines().add("");

                    save(player);
                } else {
                    Translations.send(player, Translations.t("editor.messages.write-in-chat"));
                    // The inventory is closed so the player can type, and the chat callback
                    // reopens the menu whatever the outcome.
                    player.closeInventory();

                    TextReader.askForInput(player, (input) -> {
                        if (input != null) {
                            // Input made only of spaces is rejected, e.g. "   " becomes "" with
                            // length 0.
                            if (input.replace(" ", "").length() == 0) {
                                Translations.send(player, Translations.t("editor.errors.invalid-input"));
                            } else {
                                crateType.getHologramLines().add(input);

                                save(player);
                            }
                        }

                        // Runs for accepted, rejected and null input alike, so the player always
                        // returns to the menu.
                        open(player);
                    });
                }
            } else if (event.isRightClick()) {
                if (event.isShiftClick()) {
                    crateType.getHologramLines().clear();

                    save(player);
                } else {
                    // This guard keeps remove(size - 1) from being called with index -1 on an
                    // empty list, which would throw.
                    if (crateType.getHologramLines().size() == 0) {
                        return;
                    }

                    crateType.getHologramLines().remove(crateType.getHologramLines().size() - 1);

                    save(player);
                }
            }
        });

        setItem(6, 2, ItemBuilder.of(XMaterial.FLINT)
                .setDisplayName("§aHologram Offset")
                .setLore(
                        Translations.r(Lists.newArrayList(
                                "§7This option allows you to adjust the hologram",
                                "§7position based on the crate location.",
                                "",
                                "§fOffset: §7%offset%",
                                "",
                                "§6Left-Click: §eAdd 0.1.",
                                "§6Shift + Left-Click: §eAdd 1.",
                                "§6Right-Click: §eRemove 0.1.",
                                "§6Shift + Right-Click: §eRemove 1."
                        ), "%offset%", Constants.DECIMAL1_FORMAT.format(crateType.getHologramOffset()))), event -> {
            // Example: an offset of 0.0 becomes 0.1 with a left click and 1.0 with a shift+left
            // click. From 4.5, shift+left gives 5.5, which the clamp below cuts to 5.0.
            double offset = crateType.getHologramOffset();

            if (event.isLeftClick()) {
                offset += event.isShiftClick() ? 1 : 0.1;
            } else if (event.isRightClick()) {
                offset -= event.isShiftClick() ? 1 : 0.1;
            }

            offset = MathUtil.clamp(offset, -5.0, 5.0);

            crateType.setHologramOffset(offset);

            // Moves the placed holograms to their recomputed locations right away, without waiting
            // for a reload.
            for (Crate crate : manager.getCratesByType(crateType)) {
                crate.getHologram().teleport(crate.getHologramLocation());
            }

            save(player);
        });
    }

    @Override
    public void open(Player player) {
        // Opens the menu through the editor holder wrapper, so the click goes to this menu's
        // handlers.
        open(player, new LegacyEditorFacade.EditorHolderWrapper(this));
    }

    /**
     * Saves the crate type if it is already registered, otherwise registers it. A player who still
     * has the menu open gets an in-place refresh; one whose inventory was closed, as after chat
     * input, gets the menu reopened. Any exception is reported to the player and the inventory is
     * closed.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered()) {
                manager.saveCrateType(crateType);
            } else {
                manager.registerCrateType(crateType, true);
            }

            if (getViewers().contains(player)) {
                updateInventorySync(player);
            } else {
                open(player);
            }
        } catch (Exception ex) {
            Translations.error(player, ex);
            player.closeInventory();
        }
    }
}
