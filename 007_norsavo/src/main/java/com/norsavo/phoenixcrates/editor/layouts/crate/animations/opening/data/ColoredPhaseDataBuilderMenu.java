/*
 * Runs a chest menu that edits one color and then passes the result on: a colored opening phase
 * for a crate's opening animation. The player's choice is kept in an
 * EditorColoredOpeningPhaseHolder that is seeded from the initial data. That same holder is passed
 * each time the menu is reopened, so an edited color survives the trip to the color selector.
 * Clicking Create builds a ColoredOpeningPhaseData from the holder and hands it to onCreate.
 * Clicking Cancel, or closing the menu in any way not flagged as expected, runs onCancel.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;

import java.awt.Color;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

import static com.norsavo.phoenixcrates.internal.Translations.t;

@Deprecated
public class ColoredPhaseDataBuilderMenu extends CustomInventory {
    private final CrateType crateType;
    private final ColoredOpeningPhaseData initialData;
    /**
     * onCancel is run by the Cancel buttons and also by onMenuClose for every close that
     * ignoreNextInventoryClose has not flagged.
     */
    private final Consumer<Player> onCancel;
    private final Consumer<ColoredOpeningPhaseData> onCreate;

    /**
     * One-shot flag that onMenuClose reads and clears. It stops a close caused by switching to
     * another menu from counting as a cancel.
     */
    private boolean ignoreNextInventoryClose;

    public ColoredPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType, ColoredOpeningPhaseData initialData, Consumer<Player> onCancel, Consumer<ColoredOpeningPhaseData> onCreate) {
        super(plugin, t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast relies on every open going through open(player, holder) with an
        // EditorColoredOpeningPhaseHolder.
        EditorColoredOpeningPhaseHolder holder = (EditorColoredOpeningPhaseHolder) inventory.getHolder();

        // Row 4 is laid out as four Cancel panes (columns 1–4), a blank divider (column 5) and
        // four Create panes (columns 6–9).
        for(int i = 1; i <= 4; i++) {
            setItem(i, 4, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), __ -> {
                player.closeInventory();
                onCancel.accept(player);
            });
        }
        setItem(5, 4, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));
        for(int i = 6; i <= 9; i++) {
            setItem(i, 4, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), __ -> {
                player.closeInventory();
                // The data is built from the holder's current color, which may have been changed
                // since the menu first opened. It is not taken from initialData.
                onCreate.accept(new ColoredOpeningPhaseData(holder.getColor()));
            });
        }

        // The lore shows the color's name written in that color, followed by its hex form in gray,
        // so it updates each time setup redraws with the holder.
        setItem(5, 2, ItemBuilder.of(XMaterial.WHITE_DYE.or(XMaterial.BONE_MEAL)).setDisplayName("§aColor")
                .setLore(
                        "§7By clicking here you will be able",
                        "§7to change the color of this phase",
                        "",
                        "§fColor: " + applyHexColor(holder.color) + ColorUtil.getColorDisplayName(holder.color) + " §7(" + ColorUtil.getHexColor(holder.color) + ")",
                        "",
                        "§6Left-Click: §eEdit color."
                ), __ -> {

            // Builds one book option for each color that ColorUtil.getColors returns. Each title
            // is also written in its own color.
            List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();
            for(Color color : ColorUtil.getColors()) {
                options.add(new SelectOptionMenu.OptionItem<>(
                        color,
                        XMaterial.BOOK,
                        t("editor.edit-standby-effect.color-select.title",
                                "%name%", applyHexColor(color) + ColorUtil.getColorDisplayName(color))[0],
                        t("editor.edit-standby-effect.color-select.description")));
            }

            // A pick stores the color in the holder and reopens this menu with the same holder, so
            // setup redraws the lore with the new value. The back action reopens the menu without
            // changing anything.
            SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, object -> {
                holder.setColor(object);
                open(player, holder);
            });
            optionSelector.setBackConsumer(event -> open(player, holder));
            // This must be set before the selector opens, because replacing this inventory fires
            // its close event. Without the flag, onCancel would run while the player is still
            // choosing.
            ignoreNextInventoryClose = true;
            optionSelector.open(player);
        });
    }

    private String applyHexColor(Color color) {
        // Prefixes "&" to ColorUtil's hex form of the color and translates it into a color code,
        // so the text after it is drawn in that color.
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // A fresh holder is seeded from initialData only here. Reopens from the selector pass the
        // existing holder, which keeps the edits.
        open(player, new EditorColoredOpeningPhaseHolder(this, initialData));
    }

    @Override
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        // Consumes the flag so that only the one expected close is skipped.
        if(ignoreNextInventoryClose) {
            ignoreNextInventoryClose = false;
            return;
        }

        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
    }

    @Getter
    @Setter
    public static class EditorColoredOpeningPhaseHolder extends PaginationWrapper {
        /**
         * Stays white when the constructor gets null data.
         */
        private Color color = Color.WHITE;

        public EditorColoredOpeningPhaseHolder(CustomInventory sustainer, ColoredOpeningPhaseData data) {
            super(sustainer);
            if(data != null) {
                color = data.getColor();
            }
        }
    }
}
