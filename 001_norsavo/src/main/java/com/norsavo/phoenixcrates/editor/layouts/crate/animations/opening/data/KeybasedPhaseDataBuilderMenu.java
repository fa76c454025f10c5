/*
 * Presents a chest menu where a player builds key-based opening phase data for a crate. Opening
 * the menu creates an EditorKeybasedOpeningPhaseHolder seeded from the initial data. Setup reads
 * that holder back from the inventory, both to draw the items and to store every click. The
 * toggle, alignment and offset buttons change the holder's fields and then ask for a synchronous
 * refresh, so the lore can show the new values. The Create panes pass a fresh data object built
 * from the holder to onCreate, while the Cancel panes and closing the menu both call onCancel.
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

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

@Deprecated
public class KeybasedPhaseDataBuilderMenu extends CustomInventory {

    private final CrateType crateType;
    /**
     * Seed values for the holder built in open. This may be null, in which case the holder keeps
     * its defaults.
     */
    private final KeybasedOpeningPhaseData initialData;
    /**
     * Called with the viewing player from the Cancel panes, and again from onMenuClose when the
     * menu closes.
     */
    private final Consumer<Player> onCancel;
    /**
     * Receives a new data object assembled from the holder's current fields when a Create pane is
     * clicked.
     */
    private final Consumer<KeybasedOpeningPhaseData> onCreate;

    public KeybasedPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType, KeybasedOpeningPhaseData initialData, Consumer<Player> onCancel, Consumer<KeybasedOpeningPhaseData> onCreate) {
        // The title is the first entry of the translated opening-animation title, with %crate%
        // replaced by the humanized crate identifier.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast holds because open installs an EditorKeybasedOpeningPhaseHolder as the
        // inventory holder. Every lambda below reads and writes this same object, so the editing
        // state lives in the holder rather than in the menu.
        EditorKeybasedOpeningPhaseHolder holder = (EditorKeybasedOpeningPhaseHolder) inventory.getHolder();
        for (int i = 1; i <= 4; i++)
            // Cancel
            setItem(i, 4, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE)
                    .setDisplayName("§cCancel"), __ -> onCancel.accept(player));

        setItem(5, 4, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE)
                .setDisplayName("§r"));
        // The data object is built when the pane is clicked, so it captures the holder's values as
        // they are at that moment, not as they were at setup.
        for (int i = 6; i <= 9; i++)
            // Create
            setItem(i, 4, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE)
                    .setDisplayName("§aCreate"), __ -> onCreate.accept(new KeybasedOpeningPhaseData(holder.isUseKeyAsModel(), holder.getAlignment(), holder.getOffsetX(), holder.getOffsetY(), holder.getOffsetZ())));


        setItem(3, 2, ItemBuilder.of(XMaterial.TRIPWIRE_HOOK)
                .setDisplayName("§aUse Key as Model")
                .setLore(Translations.r(
                        Lists.newArrayList(
                                "§7This option allows you to define if the",
                                "§7key itemstack will be used on this animation.",
                                "",
                                "§fIs Enabled: §7%state%",
                                "",
                                "§6Left-Click: §eSwitch state."
                        ), "%state%", holder.isUseKeyAsModel() ?
                                "§a" + Translations.t("labels.yes-word")[0] :
                                "§c" + Translations.t("labels.no-word")[0]
                )), event -> {
            // Flips the flag, then refreshes so the Yes/No label in the lore is worked out again
            // from the holder.
            holder.useKeyAsModel = !holder.useKeyAsModel;
            this.updateInventorySync(player);
        });

        // Builds one lore line per alignment value, with a filled marker for the current one and a
        // hollow marker for the rest. These lines replace the %alignments% placeholder.
        List<String> displayedAlignments = Lists.newArrayList();
        for (KeybasedOpeningPhaseData.KeyAlignment target : KeybasedOpeningPhaseData.KeyAlignment.values()) {
            if (holder.alignment.equals(target))
                displayedAlignments.add("§a▪ " + StringUtil.humanize(target));
            else
                displayedAlignments.add("§7▫ " + StringUtil.humanize(target));
        }
        setItem(4, 2, ItemBuilder.of(XMaterial.STRING)
                .setDisplayName("§aKey Alignment")
                .setLore(Translations.r(
                        Lists.newArrayList(
                                "§7By clicking here you will be able",
                                "§7change the key alignment direction",
                                "§7that this animation will use",
                                "",
                                "§fAlignments:",
                                "%alignments%",
                                "",
                                "§6Left-Click: §eSwap alignment."
                        ), "%alignments%", displayedAlignments
                )), event -> {
            // Advances to the next enum constant and wraps around. With three constants, ordinal 2
            // gives (2 + 1) % 3 = 0, which is back to the first.
            holder.alignment = KeybasedOpeningPhaseData.KeyAlignment.values()[(holder.alignment.ordinal() + 1) % KeybasedOpeningPhaseData.KeyAlignment.values().length];
            this.updateInventorySync(player);
        });

        setItem(5, 2, ItemBuilder.of(XMaterial.GUNPOWDER)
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
            // A left-click adds and a right-click subtracts, by 1.0 with shift or 0.1 without. Any
            // other click leaves the value unchanged, but it is still clamped and refreshed.
            double offset = holder.offsetX;
            if (event.isLeftClick())
                offset += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick())
                offset -= event.isShiftClick() ? 1.0 : 0.1;
            // Keeps X within -5.0 to 5.0. For example, from 4.5 a shift left-click gives 5.5,
            // which is stored as 5.0.
            holder.offsetX = MathUtil.clamp(offset, -5.0, 5.0);
            this.updateInventorySync(player);
        });

        setItem(6, 2, ItemBuilder.of(XMaterial.GUNPOWDER)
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
            // Same stepping as Offset X, applied to offsetY and then clamped to the same -5.0 to
            // 5.0 range.
            double offset = holder.offsetY;
            if (event.isLeftClick())
                offset += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick())
                offset -= event.isShiftClick() ? 1.0 : 0.1;
            holder.offsetY = MathUtil.clamp(offset, -5.0, 5.0);
            this.updateInventorySync(player);
        });

        setItem(7, 2, ItemBuilder.of(XMaterial.GUNPOWDER)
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
            // Same stepping and clamping as the other two offsets, applied to offsetZ.
            double offset = holder.offsetZ;
            if (event.isLeftClick())
                offset += event.isShiftClick() ? 1.0 : 0.1;
            else if (event.isRightClick())
                offset -= event.isShiftClick() ? 1.0 : 0.1;
            holder.offsetZ = MathUtil.clamp(offset, -5.0, 5.0);
            this.updateInventorySync(player);
        });
    }

    @Override
    public void open(Player player) {
        // A new holder is created on every open, so each opening starts again from initialData
        // rather than from earlier unsaved edits.
        this.open(player, new EditorKeybasedOpeningPhaseHolder(this, initialData));
    }

    @EventHandler
    @Override
    public void onMenuClose(InventoryCloseEvent event) {
        // On close, the viewer is cast to Player and passed to onCancel, so closing the menu leads
        // to the same callback as pressing Cancel.
        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
    }

    /**
     * Holds the in-progress values of one editing session. The menu's click handlers write the
     * fields directly, while Create reads them through the getters.
     */
    public static class EditorKeybasedOpeningPhaseHolder extends CustomInventory.PaginationWrapper {

        protected boolean useKeyAsModel  = false;
        protected KeybasedOpeningPhaseData.KeyAlignment alignment = KeybasedOpeningPhaseData.KeyAlignment.HORIZONTAL;
        protected double offsetX = 0;
        protected double offsetY = 0;
        protected double offsetZ = 0;

        /**
         * With null data the defaults stand: the key is not used as the model, alignment is
         * HORIZONTAL and all offsets are 0. Values copied from data are not clamped here, so they
         * can lie outside the -5 to 5 range that the buttons enforce.
         */
        public EditorKeybasedOpeningPhaseHolder(CustomInventory sustainer, KeybasedOpeningPhaseData data) {
            super(sustainer);
            if (data != null) {
                this.useKeyAsModel = data.isUseKeyAsModel();
                this.alignment = data.getAlignment();
                this.offsetX = data.getOffsetX();
                this.offsetY = data.getOffsetY();
                this.offsetZ = data.getOffsetZ();
            }
        }

        public boolean isUseKeyAsModel() {
            return this.useKeyAsModel;
        }

        public KeybasedOpeningPhaseData.KeyAlignment getAlignment() {
            return this.alignment;
        }

        public double getOffsetX() {
            return this.offsetX;
        }

        public double getOffsetY() {
            return this.offsetY;
        }

        public double getOffsetZ() {
            return this.offsetZ;
        }


        public void setUseKeyAsModel(boolean useKeyAsModel) {
            this.useKeyAsModel = useKeyAsModel;
        }


        public void setAlignment(KeybasedOpeningPhaseData.KeyAlignment alignment) {
            this.alignment = alignment;
        }


        public void setOffsetX(double offsetX) {
            this.offsetX = offsetX;
        }


        public void setOffsetY(double offsetY) {
            this.offsetY = offsetY;
        }


        public void setOffsetZ(double offsetZ) {
            this.offsetZ = offsetZ;
        }
    }

}
