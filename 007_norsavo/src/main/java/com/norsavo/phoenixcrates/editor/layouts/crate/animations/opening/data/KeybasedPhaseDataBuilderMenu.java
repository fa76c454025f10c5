/*
 * Builds a four-row chest menu where an editor sets up key-based opening-phase data, then hands
 * the result to a callback. open wraps the starting data in an EditorKeybasedOpeningPhaseHolder
 * and setup reads every value back from that holder, so the holder is the only place edits live
 * while the menu is up. Each click handler changes a holder field and calls updateInventorySync,
 * and the lore is built from the holder's current values inside setup. The Create buttons build a
 * new KeybasedOpeningPhaseData from the holder, while the Cancel buttons and closing the menu both
 * report to onCancel.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import lombok.val;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Marked deprecated; the editor's layouts in the other file use the EditorFacade.EditorLayout
 * system instead of extending CustomInventory.
 */
@Deprecated
public class KeybasedPhaseDataBuilderMenu extends CustomInventory {

    private final CrateType crateType;
    private final KeybasedOpeningPhaseData initialData;
    private final Consumer<Player> onCancel;
    private final Consumer<KeybasedOpeningPhaseData> onCreate;

    public KeybasedPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType, KeybasedOpeningPhaseData initialData,
                                        Consumer<Player> onCancel, Consumer<KeybasedOpeningPhaseData> onCreate) {
        // Translations.t yields an array, and only its first entry becomes the title, with the
        // crate identifier humanized into %crate%. The final 4 is passed as the menu size.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast holds only when the inventory was opened through open below, which installs
        // this holder type.
        val holder = (EditorKeybasedOpeningPhaseHolder) inventory.getHolder();

        // Row 4 is the action bar: columns 1 to 4 cancel, column 5 is a blank divider and columns
        // 6 to 9 create.
        for (int clmn = 1; clmn <= 4; clmn++)
            setItem(clmn, 4, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), buttonClickEvent -> onCancel.accept(player));

        setItem(5, 4, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));

        // The data is built from the holder at click time, not when setup ran, so it carries every
        // edit made so far.
        for (int clmn = 6; clmn <= 9; clmn++)
            setItem(clmn, 4, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), buttonClickEvent -> onCreate.accept(new KeybasedOpeningPhaseData(holder.isUseKeyAsModel(), holder.getAlignment(), holder.getOffsetX(), holder.getOffsetY(), holder.getOffsetZ())));

        setItem(3, 2, ItemBuilder.of(XMaterial.TRIPWIRE_HOOK).setDisplayName("§aUse Key as Model").setLore(Translations.r(Lists.newArrayList(
                "§7This option allows you to define if the",
                "§7key itemstack will be used on this animation.",
                "",
                "§fIs Enabled: §7%state%",
                "",
                "§6Left-Click: §eSwitch state."
        ), "%state%", holder.isUseKeyAsModel() ? "§a" + Translations.t("labels.yes-word")[0] : "§c" + Translations.t("labels.no-word")[0])), event -> {
            // Fields are written directly because the outer class can reach the nested holder's
            // protected members.
            holder.useKeyAsModel = !holder.useKeyAsModel;
            updateInventorySync(player);
        });

        // Handling alignment rendering
        List<String> displayedAlignments = Lists.newArrayList();

        // Lists every alignment in declaration order, with the selected one marked by a filled
        // bullet and the rest by hollow ones.
        for (val target : KeybasedOpeningPhaseData.KeyAlignment.values()) {
            if (holder.alignment.equals(target))
                displayedAlignments.add("§a▪ " + StringUtil.humanize(target));
            else
                displayedAlignments.add("§7▫ " + StringUtil.humanize(target));
        }

        setItem(4, 2, ItemBuilder.of(XMaterial.STRING).setDisplayName("§aKey Alignment").setLore(Translations.r(Lists.newArrayList(
                "§7By clicking here you will be able",
                "§7change the key alignment direction",
                "§7that this animation will use",
                "",
                "§fAlignments:",
                "%alignments%",
                "",
                "§6Left-Click: §eSwap alignment."
        ), "%alignments%", displayedAlignments)), event -> {
            // Steps to the next enum constant and wraps around. With three constants, ordinal 2
            // gives (2 + 1) % 3 = 0, back to the first.
            holder.alignment = KeybasedOpeningPhaseData.KeyAlignment.values()[(holder.alignment.ordinal() + 1) % KeybasedOpeningPhaseData.KeyAlignment.values().length];
            updateInventorySync(player);
        });

        // Handling offsets rendering
        setItem(5, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset X").setLore(Translations.r(Lists.newArrayList(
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
            // The three offset handlers share the same logic for their own axis. A click that is
            // neither left nor right leaves the value unchanged, but it is still clamped and the
            // menu still refreshes.
            double offset = holder.offsetX;

            if (event.isLeftClick())
                offset += (event.isShiftClick() ? 1 : 0.1);

            else if (event.isRightClick())
                offset -= (event.isShiftClick() ? 1 : 0.1);

            // Keeps the offset within -5 to 5. From 4.5, a shift-left-click gives 5.5, which is
            // stored as 5.0. Repeated 0.1 steps add up in binary floating point, and
            // DECIMAL1_FORMAT rounds the lore to one decimal.
            holder.offsetX = MathUtil.clamp(offset, -5.0, 5.0);

            updateInventorySync(player);
        });

        setItem(6, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset Y").setLore(Translations.r(Lists.newArrayList(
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
            double offset = holder.offsetY;

            if (event.isLeftClick())
                offset += (event.isShiftClick() ? 1 : 0.1);

            else if (event.isRightClick())
                offset -= (event.isShiftClick() ? 1 : 0.1);

            holder.offsetY = MathUtil.clamp(offset, -5.0, 5.0);

            updateInventorySync(player);
        });

        setItem(7, 2, ItemBuilder.of(XMaterial.GUNPOWDER).setDisplayName("§aOffset Z").setLore(Translations.r(Lists.newArrayList(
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
            double offset = holder.offsetZ;

            if (event.isLeftClick())
                offset += (event.isShiftClick() ? 1 : 0.1);

            else if (event.isRightClick())
                offset -= (event.isShiftClick() ? 1 : 0.1);

            holder.offsetZ = MathUtil.clamp(offset, -5.0, 5.0);

            updateInventorySync(player);
        });
    }

    @Override
    public void open(Player player) {
        // Every opening starts from initialData, so edits from an earlier session of this menu are
        // not carried over.
        open(player, new EditorKeybasedOpeningPhaseHolder(this, initialData));
    }

    @EventHandler
    @Override
    public void onMenuClose(InventoryCloseEvent event) {
        // Any close that reaches this handler counts as a cancel, and onCancel gets the player
        // back.
        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
    }

    /**
     * Holds the editable copy of the phase settings for one open menu, and Lombok adds accessors
     * for every field.
     */
    @Getter
    @Setter
    public static class EditorKeybasedOpeningPhaseHolder extends CustomInventory.PaginationWrapper {

        /**
         * These defaults apply when no starting data is given: key model off, HORIZONTAL alignment
         * and zero offsets.
         */
        protected boolean useKeyAsModel = false;
        protected KeybasedOpeningPhaseData.KeyAlignment alignment = KeybasedOpeningPhaseData.KeyAlignment.HORIZONTAL;
        protected double offsetX = 0;
        protected double offsetY = 0;
        protected double offsetZ = 0;

        public EditorKeybasedOpeningPhaseHolder(CustomInventory sustainer, KeybasedOpeningPhaseData data) {
            super(sustainer);
            // A null data argument means a new phase is being built, and the defaults above are
            // kept.
            if (data != null) {
                this.useKeyAsModel = data.isUseKeyAsModel();
                this.alignment = data.getAlignment();
                this.offsetX = data.getOffsetX();
                this.offsetY = data.getOffsetY();
                this.offsetZ = data.getOffsetZ();
            }
        }

    }

}
