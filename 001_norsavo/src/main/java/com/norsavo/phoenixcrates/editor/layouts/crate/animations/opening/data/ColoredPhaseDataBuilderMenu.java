/*
 * A four-row chest menu lets a player pick a color for a colored opening phase and returns the
 * result through the onCreate and onCancel callbacks. open(Player) builds a holder from the
 * initial data, and setup reads that holder to draw the cancel and create rows and a color button.
 * The color button hands the player to a selection menu. The chosen color is written into the same
 * holder, and this menu is reopened with it, so the pick survives the round trip. The
 * ignoreNextInventoryClose flag is set just before that switch so the resulting close is not
 * passed to onCancel.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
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

@Deprecated
public class ColoredPhaseDataBuilderMenu extends CustomInventory {
    private final CrateType crateType;
    private final ColoredOpeningPhaseData initialData;
    private final Consumer<Player> onCancel;
    private final Consumer<ColoredOpeningPhaseData> onCreate;
    /**
     * Set just before the player is moved to another screen, and cleared by the next onMenuClose
     * call, so exactly one close is skipped.
     */
    private boolean ignoreNextInventoryClose;

    public ColoredPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType, ColoredOpeningPhaseData initialData, Consumer<Player> onCancel, Consumer<ColoredOpeningPhaseData> onCreate) {
        // The title is the first line of the translated template with %crate% replaced by the
        // humanized crate identifier, and the menu has four rows.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder must be an EditorColoredOpeningPhaseHolder, which open(Player) and the reopen
        // calls below guarantee; any other holder makes this cast throw ClassCastException.
        EditorColoredOpeningPhaseHolder holder = (EditorColoredOpeningPhaseHolder) inventory.getHolder();

        // The first argument runs across nine columns and the second is fixed at 4, so positions 1
        // to 4 of the bottom row are cancel buttons, 5 is a blank divider and 6 to 9 are create
        // buttons.
        for(int i = 1; i <= 4; ++i) {
            this.setItem(i, 4, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), (__) -> {
                player.closeInventory();
                this.onCancel.accept(player);
            });
        }

        this.setItem(5, 4, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));

        for(int i = 6; i <= 9; ++i) {
            this.setItem(i, 4, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), (__) -> {
                player.closeInventory();
                // The result is built from the holder's current color, not from initialData, so a
                // color picked in the selector is what gets returned.
                this.onCreate.accept(new ColoredOpeningPhaseData(holder.getColor()));
            });
        }

        // The lore shows the color name and its hex code; on servers that support hex colors the
        // name is tinted with the color itself, otherwise it is gray.
        this.setItem(5, 2, ItemBuilder.of(XMaterial.WHITE_DYE).setDisplayName("§aColor").setLore(
                "§7By clicking here you will be able", "§7to change the color of this phase", "",
               "§fColor: "+this.applyHexColor(holder.color, "§7")+ColorUtil.getColorDisplayName(holder.color)+" §7("+ColorUtil.getHexColor(holder.color)+")", "",
                "§6Left-Click: §eEdit color."
        ), __ -> {
            List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();

            // Each color from ColorUtil becomes one book option, and its title is tinted the same
            // way when hex colors are available.
            for(Color color : ColorUtil.getColors()) {
                options.add(new SelectOptionMenu.OptionItem<>(color, XMaterial.BOOK,
                        Translations.t("editor.edit-standby-effect.color-select.title", "%name%", this.applyHexColor(color, "")+ColorUtil.getColorDisplayName(color))[0],
                        Translations.t("editor.edit-standby-effect.color-select.description")));
            }

            // The pick is stored in the same holder and this menu is reopened with that holder;
            // calling open(Player) here would reset the color to initialData.
            SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(plugin, this.getTitle(), options, (object) -> {
                holder.setColor(object);
                this.open(player, holder);
            });
            optionSelector.setBackConsumer(event -> this.open(player, holder));
            // This is set before the selector opens, because leaving this menu fires a close event
            // that would otherwise count as a cancel.
            this.ignoreNextInventoryClose = true;
            optionSelector.open(player);
        });
    }

    /**
     * From 1.16_R1 on, this returns the "&" plus hex code translated into a chat color; older
     * servers have no hex chat colors, so the given fallback is returned as is.
     */
    private String applyHexColor(Color color, String defaultColor) {
        return ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1) ? Utilities.getNMSFactory().translateColorCodes("&"+ ColorUtil.getHexColor(color)) : defaultColor;
    }

    @Override
    public void open(Player player) {
        // Each call starts from a fresh holder seeded with initialData, so unsaved picks from an
        // earlier session are dropped.
        this.open(player, new EditorColoredOpeningPhaseHolder(this, this.initialData));
    }

    @Override
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        if(this.ignoreNextInventoryClose) {
            this.ignoreNextInventoryClose = false;
            return;
        }
        Player player = (Player)event.getPlayer();
        this.onCancel.accept(player);
    }

    /**
     * EditorColoredOpeningPhaseHolder class represents a menu wrapper that contains a color.
     *
     */
    @Getter
    @Setter
    public static class EditorColoredOpeningPhaseHolder extends CustomInventory.PaginationWrapper {
        private Color color = Color.WHITE;

        /**
         * A null data argument leaves the color at white.
         */
        public EditorColoredOpeningPhaseHolder(CustomInventory sustainer, ColoredOpeningPhaseData data) {
            super(sustainer);

            if(data != null) {
                this.color = data.getColor();
            }
        }

    }
}
