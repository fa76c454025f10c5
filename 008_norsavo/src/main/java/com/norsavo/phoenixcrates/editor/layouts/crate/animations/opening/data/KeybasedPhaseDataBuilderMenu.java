/*
 * Builds a four-row chest menu for editing a key-based opening phase: whether the key item serves
 * as the model, the key's alignment, and its X, Y and Z offsets from the crate. open(player) seeds
 * a holder from the initial data, and setup draws each button from that holder. Each toggle or
 * step changes a holder field and then calls updateInventorySync to redraw. The create strip
 * builds a KeybasedOpeningPhaseData from the current holder values and passes it to onCreate,
 * while the cancel strip and any inventory close call onCancel.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;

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
public class KeybasedPhaseDataBuilderMenu extends CustomInventory {

    private final CrateType crateType;
    private final KeybasedOpeningPhaseData initialData;
    private final Consumer<Player> onCancel;
    private final Consumer<KeybasedOpeningPhaseData> onCreate;

    public KeybasedPhaseDataBuilderMenu(
            PhoenixCrates plugin, CrateType crateType,
            KeybasedOpeningPhaseData initialData,
            Consumer<Player> onCancel,
            Consumer<KeybasedOpeningPhaseData> onCreate) {
        // The title is the translated crate title with the humanized crate identifier, and only
        // the first translated line is used.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder cast here comes from open(player); the click handlers below change its fields
        // directly rather than through copies.
        EditorKeybasedOpeningPhaseHolder holder = (EditorKeybasedOpeningPhaseHolder) inventory.getHolder();

        for (int i = 1; i <= 4; i++)
            setItem(i, 4, ItemBuilder.of(Material.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), __ -> onCancel.accept(player));

        setItem(5, 4, ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));

        // Create reads the holder when it is clicked, so it captures every toggle and offset step
        // made so far.
        for (int i = 6; i <= 9; i++)
            setItem(i, 4, ItemBuilder.of(Material.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), __ -> onCreate.accept(new KeybasedOpeningPhaseData(holder.isUseKeyAsModel(), holder.getAlignment(), holder.getOffsetX(), holder.getOffsetY(), holder.getOffsetZ())));

        setItem(3, 2, ItemBuilder.of(Material.TRIPWIRE_HOOK)
                .setDisplayName("§aUse Key as Model")
                .setLore(Translations.r(Lists.newArrayList(
                        "§7This option allows you to define if the",
                        "§7key itemstack will be used on this animation.",
                        "",
                        "§fIs Enabled: §7%state%",
                        "",
                        "§6Left-Click: §eSwitch state."
                ), "%state%", holder.isUseKeyAsModel() ? "§a" + Translations.t("labels.yes-word")[0] : "§c" + Translations.t("labels.no-word")[0])), event -> {
            // Flips the flag; the lore shows the translated yes word in green or the no word in
            // red.
            holder.useKeyAsModel = !holder.useKeyAsModel;

            updateInventorySync(player);
        });

        // The lore lists every alignment in enum order, marking the selected one with a green
        // filled square and the rest with grey hollow squares.
        List<String> displayedAlignments = Lists.newArrayList();
        for (KeybasedOpeningPhaseData.KeyAlignment target : KeybasedOpeningPhaseData.KeyAlignment.values())
            if (holder.alignment.equals(target))
                displayedAlignments.add("§a\u25AA " + StringUtil.humanize(target));
            else
                displayedAlignments.add("§7\u25AB " + StringUtil.humanize(target));

        setItem(4, 2, ItemBuilder.of(Material.STRING)
                .setDisplayName("§aKey Alignment")
                .setLore(Translations.r(Lists.newArrayList(
                        "§7By clicking here you will be able",
                        "§7change the key alignment direction",
                        "§7that this animation will use",
                        "",
                        "§fAlignments:",
                        "%alignments%",
                        "",
                        "§6Left-Click: §eSwap alignment."
                ), "%alignments%", displayedAlignments)), event -> {
            // Cycles to the next alignment in declaration order and wraps after the last: with n
            // constants, ordinal n - 1 maps to n % n = 0, the first constant.
            holder.alignment = KeybasedOpeningPhaseData.KeyAlignment.values()[(holder.alignment.ordinal() + 1) % KeybasedOpeningPhaseData.KeyAlignment.values().length];
            updateInventorySync(player);
        });

        // The three offset buttons share one pattern and differ only in the holder field they read
        // and write; the lore shows the value with one decimal place.
        setItem(5, 2, ItemBuilder.of(Material.GUNPOWDER)
                .setDisplayName("§aOffset X")
                .setLore(Translations.r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7key position based on the crate location.",
                        "",
                        "§fCurrent: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(holder.offsetX))), event -> {
            // A left click adds and a right click subtracts, 1 with shift and 0.1 without; other
            // clicks leave the value as it was. The result is clamped to -5 through 5, so 4.9 plus
            // 1 stores 5.0 and -5.0 minus 0.1 stays -5.0.
            double offset = holder.offsetX;
            if (event.isLeftClick())
                offset += event.isShiftClick() ? 1 : .1;
            else if (event.isRightClick())
                offset -= event.isShiftClick() ? 1 : .1;
            holder.offsetX = MathUtil.clamp(offset, -5.0, 5.0);

            updateInventorySync(player);
        });

        setItem(6, 2, ItemBuilder.of(Material.GUNPOWDER)
                .setDisplayName("§aOffset Y")
                .setLore(Translations.r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7key position based on the crate location.",
                        "",
                        "§fCurrent: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(holder.offsetY))), event -> {
            // Same step and clamp rule as the X offset, applied to offsetY.
            double offset = holder.offsetY;
            if (event.isLeftClick())
                offset += event.isShiftClick() ? 1 : .1;
            else if (event.isRightClick())
                offset -= event.isShiftClick() ? 1 : .1;
            holder.offsetY = MathUtil.clamp(offset, -5.0, 5.0);

            updateInventorySync(player);
        });

        setItem(7, 2, ItemBuilder.of(Material.GUNPOWDER)
                .setDisplayName("§aOffset Z")
                .setLore(Translations.r(Lists.newArrayList(
                        "§7This option allows you to adjust the",
                        "§7key position based on the crate location.",
                        "",
                        "§fCurrent: §7%offset%",
                        "",
                        "§6Left-Click: §eAdd 0.1.",
                        "§6Shift + Left-Click: §eAdd 1.",
                        "§6Right-Click: §eRemove 0.1.",
                        "§6Shift + Right-Click: §eRemove 1."
                ), "%offset%", Constants.DECIMAL1_FORMAT.format(holder.offsetZ))), event -> {
            // Same step and clamp rule as the X offset, applied to offsetZ.
            double offset = holder.offsetZ;
            if (event.isLeftClick())
                offset += event.isShiftClick() ? 1 : .1;
            else if (event.isRightClick())
                offset -= event.isShiftClick() ? 1 : .1;
            holder.offsetZ = MathUtil.clamp(offset, -5.0, 5.0);

            updateInventorySync(player);
        });
    }

    @Override
    public void open(Player player) {
        // Each call starts a fresh holder from initialData, and edits live only in that holder
        // until Create is clicked.
        open(player, new EditorKeybasedOpeningPhaseHolder(this, initialData));
    }

    @Override
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        // Every close of this inventory reports cancellation to onCancel, whatever caused it.
        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
    }

    /**
     * Edit state for one menu session, attached as the inventory holder. The defaults are no key
     * model, HORIZONTAL alignment and zero offsets, each replaced from data when data is not null.
     */
    @Getter
    public static class EditorKeybasedOpeningPhaseHolder extends PaginationWrapper {
        @Setter
        protected boolean useKeyAsModel = false;
        @Setter
        protected KeybasedOpeningPhaseData.KeyAlignment alignment = KeybasedOpeningPhaseData.KeyAlignment.HORIZONTAL;
        @Setter
        protected double offsetX = 0, offsetY = 0, offsetZ = 0;

        public EditorKeybasedOpeningPhaseHolder(CustomInventory sustainer, KeybasedOpeningPhaseData data) {
            super(sustainer);
            if (data != null) {
                useKeyAsModel = data.isUseKeyAsModel();
                alignment = data.getAlignment();
                offsetX = data.getOffsetX();
                offsetY = data.getOffsetY();
                offsetZ = data.getOffsetZ();
            }
        }
    }
}
