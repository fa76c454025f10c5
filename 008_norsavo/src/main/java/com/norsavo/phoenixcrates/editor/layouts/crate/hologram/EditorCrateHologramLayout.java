/*
 * Builds the editor screen for one crate type's hologram settings. Each component starts from the
 * type's HologramProperties and, on change, writes the new value back, updates the live holograms
 * of every crate of that type, then calls save. Offset edits move each existing hologram to its
 * recomputed location. Style edits (gap, scale, opacity, billboard, see-through, shadow,
 * background colour) go through applyStyle, while line edits are only stored and saved. save
 * registers or saves the type, then refreshes or opens the view; on any exception it reports the
 * error and closes the player's inventory.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.hologram;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorCrateHologramLayout extends EditorFacade.EditorLayout {

    /**
     * The crate type being edited; every component reads and writes through its
     * HologramProperties, and applyStyle and save also act on it.
     */
    private final CrateType crateType;

    public EditorCrateHologramLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.crate.hologram"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Fetched once per prepare and captured by every lambda below, so each edit mutates this
        // same object before save persists the crate type.
        HologramProperties p = crateType.getHologramProperties();

        // Row 2: lines, offset
        addComponent(view, new EditableStringList(SlotCompound.from(4, 2), createData(
                Material.BOOK,
                Translatable.key("editor.crate.hologram.lines.title"),
                Translatable.key("editor.crate.hologram.lines.description")
        ), label("navigate"), p.getOrSetDefault("lines", new ArrayList<>())).setOnValueChange(value -> {
            // Lines are stored under the raw "lines" key, which getOrSetDefault fills with an
            // empty list when absent; no live hologram is touched here, so only save follows.
            p.set("lines", value);
            save(view.getViewer());
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 2), createData(
                Material.FLINT,
                Translatable.key("editor.crate.hologram.offset.title"),
                Translatable.key("editor.crate.hologram.offset.description")
        ), Double.valueOf(p.getOffset())).setOnValueChange(value -> {
            p.setOffset(value.doubleValue());
            // Offset changes position rather than style, so each crate of this type that currently
            // has a hologram is moved to its freshly computed getHologramLocation; crates with a
            // null hologram are skipped.
            for (Crate crate : Crates.getCratesManager().getCratesByType(crateType))
                if (crate.getHologram() != null)
                    crate.getHologram().moveTo(crate.getHologramLocation());
            save(view.getViewer());
        }));

        // Row 3: line gap, scale, text opacity, billboard, toggles and background color
        addComponent(view, new EditableNumber(SlotCompound.from(2, 3), createData(
                Material.STRING,
                Translatable.key("editor.crate.hologram.line-gap.title"),
                Translatable.key("editor.crate.hologram.line-gap.description")
        ), label("line-gap"), Double.valueOf(p.getLineGap())).addModifier(v -> Math.round(v.doubleValue() * 100.0) / 100.0)
                .setOnValueChange(value -> {
                    p.setLineGap(value.doubleValue());
                    applyStyle();
                    save(view.getViewer());
                }));

        // Scale is rounded to one decimal, e.g. 1.26 becomes Math.round(12.6) = 13, then 1.3.
        addComponent(view, new EditableNumber(SlotCompound.from(3, 3), createData(
                Material.NETHER_STAR,
                Translatable.key("editor.crate.hologram.scale.title"),
                Translatable.key("editor.crate.hologram.scale.description")
        ), label("hologram-scale"), Double.valueOf(p.getScale())).addModifier(v -> Math.round(v.doubleValue() * 10.0) / 10.0)
                .setOnValueChange(value -> {
                    p.setScale(value.doubleValue());
                    applyStyle();
                    save(view.getViewer());
                }));

        // Opacity is clamped to the range 0 to 255 and truncated to an int, so 300 is stored as
        // 255 and -5 as 0.
        addComponent(view, new EditableNumber(SlotCompound.from(4, 3), createData(
                Material.ENDER_EYE,
                Translatable.key("editor.crate.hologram.text-opacity.title"),
                Translatable.key("editor.crate.hologram.text-opacity.description")
        ), label("text-opacity"), Integer.valueOf(p.getTextOpacity())).addModifier(v -> MathUtil.clamp(v.intValue(), 0, 255))
                .setOnValueChange(value -> {
                    p.setTextOpacity(value.intValue());
                    applyStyle();
                    save(view.getViewer());
                }));

        // Billboard has no editable primitive, so a plain component lists every Billboard
        // constant, marks the current one green and the rest grey, and a left click advances the
        // choice.
        addComponent(view, new SimpleComponent(SlotCompound.from(5, 3), createData(
                Material.ITEM_FRAME,
                Translatable.key("editor.crate.hologram.billboard.title", "%billboard%", StringUtil.humanize(p.getBillboard())),
                Translatable.key("editor.crate.hologram.billboard.description", "%billboard%", StringUtil.humanize(p.getBillboard()))
        )) {
            @Override
            public List<String> getRenderDisplay(RenderViewContext viewContext) {
                List<String> result = new ArrayList<>();
                for (FakeDisplayEntity.Billboard opt : FakeDisplayEntity.Billboard.values()) {
                    result.add(p.getBillboard().equals(opt) ? "§a▪ " + StringUtil.humanize(opt) : "§7▫ " + StringUtil.humanize(opt));
                }
                return result;
            }
        }.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, label("billboard")), ctx -> {
            FakeDisplayEntity.Billboard[] values = FakeDisplayEntity.Billboard.values();
            // Cycles by ordinal with wraparound: from the last constant, (ordinal + 1) % length
            // gives index 0, the first.
            p.setBillboard(values[(p.getBillboard().ordinal() + 1) % values.length]);
            applyStyle();
            save(ctx.getViewer());
        }));

        addComponent(view, new EditableBoolean(SlotCompound.from(6, 3), createData(
                Material.SPYGLASS,
                Translatable.key("editor.crate.hologram.see-through.title"),
                Translatable.key("editor.crate.hologram.see-through.description")
        ), label("see-through"), Boolean.valueOf(p.isSeeThrough())).setOnValueChange(value -> {
            p.setSeeThrough(value);
            applyStyle();
            save(view.getViewer());
        }));

        addComponent(view, new EditableBoolean(SlotCompound.from(7, 3), createData(
                Material.BLACK_DYE,
                Translatable.key("editor.crate.hologram.shadow.title"),
                Translatable.key("editor.crate.hologram.shadow.description")
        ), label("shadow"), Boolean.valueOf(p.isShadow())).setOnValueChange(value -> {
            p.setShadow(value);
            applyStyle();
            save(view.getViewer());
        }));

        addComponent(view, new EditableString(SlotCompound.from(8, 3), createData(
                Material.RED_DYE,
                Translatable.key("editor.crate.hologram.background-color.title"),
                Translatable.key("editor.crate.hologram.background-color.description")
        ), label("background-color"), p.getRawBackgroundColor()).setOnValueChange(value -> {
            // The colour is stored as the raw string the player typed; any interpretation is left
            // to HologramProperties and the hologram's applyStyle.
            p.setRawBackgroundColor(value);
            applyStyle();
            save(view.getViewer());
        }));
    }

    /**
     * Reapplies the stored style to every live hologram of this crate type.
     */
    private void applyStyle() {
        for (Crate crate : Crates.getCratesManager().getCratesByType(crateType))
            if (crate.getHologram() != null)
                crate.getHologram().applyStyle();
    }

    @Override
    public Translatable getTitle() {
        // The title depends on whether the crate type is registered yet, so a type that has not
        // been saved shows the "new" title instead of the "show" one.
        return crateType.isRegistered() ? Translatable.key("editor.titles.crate.show") : Translatable.key("editor.titles.crate.new");
    }

    private void save(Player player) {
        try {
            CratesManager cratesManager = Crates.getCratesManager();
            // The first save of an unregistered type registers it, passing true; later edits only
            // save the already registered type.
            if (crateType.isRegistered())
                cratesManager.saveCrateType(crateType);
            else cratesManager.registerCrateType(crateType, true);
            // If the player still has a context in this layout, the open view is re-rendered in
            // place so new values show; otherwise the layout is opened for them.
            if (getViewersContext().containsKey(player.getUniqueId()))
                updateView(player);
            else open(player);
        } catch (Exception e) {
            // Any failure while persisting or refreshing is reported to the player, and closing
            // the inventory ends the editing session.
            Translations.error(player, e);
            player.closeInventory();
        }
    }

}
