/*
 * A legacy four-row inventory menu for picking the color of a colored opening phase before
 * creating its data. The bottom row has cancel panes in columns 1 to 4, a blank separator in
 * column 5 and create panes in columns 6 to 9. A dye item in the middle opens a color selection
 * menu. The chosen color lives in a holder object, which starts from initialData or white and is
 * passed along on every reopen. Create turns it into a new ColoredOpeningPhaseData.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.awt.Color;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

@Deprecated
public class ColoredPhaseDataBuilderMenu extends CustomInventory {

    private final CrateType crateType;
    private final ColoredOpeningPhaseData initialData;
    private final Consumer<Player> onCancel;
    private final Consumer<ColoredOpeningPhaseData> onCreate;

    /**
     * Set just before the selector opens and cleared by the next close event, so that one close is
     * skipped.
     */
    private boolean ignoreNextInventoryClose;

    public ColoredPhaseDataBuilderMenu(
            PhoenixCrates plugin,
            CrateType crateType,
            ColoredOpeningPhaseData initialData,
            Consumer<Player> onCancel,
            Consumer<ColoredOpeningPhaseData> onCreate
    ) {
        // The title is the first line of the translated title, with the crate identifier made
        // human-readable. The 4 is the row count.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast works because both open paths use an EditorColoredOpeningPhaseHolder. The
        // holder keeps the chosen color across reopenings.
        EditorColoredOpeningPhaseHolder holder = (EditorColoredOpeningPhaseHolder) inventory.getHolder();

        for (int i = 1; i <= 4; i++) {
            setItem(i, 4, ItemBuilder.of(Material.RED_STAINED_GLASS_PANE)
                    .setDisplayName("§cCancel"), click -> {
                player.closeInventory();
                onCancel.accept(player);
            });
        }

        setItem(5, 4, ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§r"));

        for (int i = 6; i <= 9; i++) {
            setItem(i, 4, ItemBuilder.of(Material.LIME_STAINED_GLASS_PANE)
                            .setDisplayName("§aCreate"),
                    click -> {
                        player.closeInventory();
                        // The data is built from the holder's color, so a color picked in the
                        // selector is used rather than initialData.
                        onCreate.accept(new ColoredOpeningPhaseData(holder.getColor()));
                    }
            );
        }

        // Uses white dye where that material exists and falls back to bone meal otherwise. The
        // lore shows the current color's name, tinted with its own hex code.
        setItem(5, 2, ItemBuilder.of(Materials.orElse("WHITE_DYE", Material.BONE_MEAL))
                .setDisplayName("§aColor")
                .setLore("§7By clicking here you will be able", "§7to change the color of this phase", "", "§fColor: " + applyHexColor(holder.color) + ColorUtil.getColorDisplayName(holder.color) + " §7(" + ColorUtil.getHexColor(holder.color) + ")", "", "§6Left-Click: §eEdit color."),
                click -> {
                    // Each available color becomes a book option whose title is tinted with that
                    // color.
                    List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();

                    for (Color color : ColorUtil.getColors()) {
                        options.add(new SelectOptionMenu.OptionItem<>(
                                color,
                                Material.BOOK,
                                Translations.t("editor.edit-standby-effect.color-select.title", "%name%", applyHexColor(color) + ColorUtil.getColorDisplayName(color))[0],
                                Translations.t("editor.edit-standby-effect.color-select.description")
                        ));
                    }

                    SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(
                            plugin,
                            getTitle(),
                            options,
                            selected -> {
                                // Reopening with the same holder makes setup redraw the lore with
                                // the new color.
                                holder.setColor(selected);
                                open(player, holder);
                            }
                    );
                    // Back reopens with the unchanged holder, so the earlier color stays.
                    optionSelector.setBackConsumer(event -> open(player, holder));
                    // The selector opening closes this menu; that close must not count as a cancel
                    ignoreNextInventoryClose = true;
                    optionSelector.open(player);
                }
        );
    }

    /**
     * Prefixes the hex code with '&' and lets the NMS factory turn it into a color code for text.
     */
    private String applyHexColor(Color color) {
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // Every fresh open starts from a new holder seeded with initialData, so colors picked in
        // an earlier session are not kept. Reopens from the selector go through open(player,
        // holder) instead.
        open(player, new EditorColoredOpeningPhaseHolder(this, initialData));
    }

    @EventHandler
    @Override
    public void onMenuClose(InventoryCloseEvent event) {
        // Consumes the flag, so only the close caused by opening the selector is passed over.
        if (ignoreNextInventoryClose) {
            ignoreNextInventoryClose = false;
            return;
        }
        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
    }

    @Getter
    public static class EditorColoredOpeningPhaseHolder extends CustomInventory.PaginationWrapper {

        @Setter
        private Color color = Color.WHITE;

        public EditorColoredOpeningPhaseHolder(CustomInventory sustainer, ColoredOpeningPhaseData data) {
            super(sustainer);

            // Null data leaves the default white.
            if (data != null) {
                this.color = data.getColor();
            }
        }
    }
}
