/*
 * Builds an editor menu that edits the hologram settings shared by all crates of one crate type.
 * Each widget placed in onPrepare starts from the type's HologramProperties and, on change, writes
 * the new value back, updates the live holograms of that type's crates, then persists through
 * save. Offset changes move each existing hologram to its recomputed location, while style fields
 * call applyStyle to restyle holograms in place. save either stores or registers the crate type,
 * then redraws the menu for the viewer or opens it again.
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.SimpleComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class EditorCrateHologramLayout extends EditorFacade.EditorLayout {
    /**
     * The crate type whose HologramProperties every widget reads and writes; it is also handed to
     * the linked hologram sub-layout.
     */
    private final CrateType crateType;

    public EditorCrateHologramLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        // getTitle below returns a key chosen by the type's registration state instead of the key
        // passed here.
        super(Translatable.key("editor.titles.crate.hologram"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        HologramProperties properties = crateType.getHologramProperties();

        // getOrSetDefault stores an empty list under "lines" when the key is absent, so the list
        // editor always starts from a list; each change replaces the whole stored list.
        addComponent(view, new EditableStringList(
            SlotCompound.from(4, 2),
            createData(
                XMaterial.BOOK,
                Translatable.key("editor.crate.hologram.lines.title"),
                Translatable.key("editor.crate.hologram.lines.description")
            ),
            label("navigate"),
            properties.getOrSetDefault("lines", new ArrayList<>())
        ).setOnValueChange(value -> {
            properties.set("lines", value);
            save(view.getViewer());
        }));

        // The offset has no modifier, so the number is stored exactly as entered.
        addComponent(view, new EditableNumber(
            SlotCompound.from(6, 2),
            createData(
                XMaterial.FLINT,
                Translatable.key("editor.crate.hologram.offset.title"),
                Translatable.key("editor.crate.hologram.offset.description")
            ),
            Double.valueOf(properties.getOffset())
        ).setOnValueChange(value -> {
            properties.setOffset(value.doubleValue());
            // setOffset must run first, because each hologram is moved to getHologramLocation,
            // which is read after the new offset is stored; crates whose hologram is null are
            // skipped.
            for (Crate crate : Crates.getCratesManager().getCratesByType(crateType))
                if (crate.getHologram() != null)
                    crate.getHologram().moveTo(crate.getHologramLocation());
            save(view.getViewer());
        }));

        // The modifier rounds to two decimals before the handler sees the value, e.g. 0.256
        // becomes Math.round(25.6) = 26, then 26 / 100 = 0.26.
        addComponent(view, new EditableNumber(
            SlotCompound.from(2, 3),
            createData(
                XMaterial.STRING,
                Translatable.key("editor.crate.hologram.line-gap.title"),
                Translatable.key("editor.crate.hologram.line-gap.description")
            ),
            label("line-gap"),
            Double.valueOf(properties.getLineGap())
        ).addModifier(value -> Math.round(value.doubleValue() * 100) / 100D).setOnValueChange(value -> {
            properties.setLineGap(value.doubleValue());
            applyStyle();
            save(view.getViewer());
        }));

        // The scale is rounded to one decimal, e.g. 1.25 becomes Math.round(12.5) = 13, then 13 /
        // 10 = 1.3.
        addComponent(view, new EditableNumber(
            SlotCompound.from(3, 3),
            createData(
                XMaterial.NETHER_STAR,
                Translatable.key("editor.crate.hologram.scale.title"),
                Translatable.key("editor.crate.hologram.scale.description")
            ),
            label("hologram-scale"),
            Double.valueOf(properties.getScale())
        ).addModifier(value -> Math.round(value.doubleValue() * 10) / 10D).setOnValueChange(value -> {
            properties.setScale(value.doubleValue());
            applyStyle();
            save(view.getViewer());
        }));

        // Opacity is clamped to the byte range 0 to 255, so an entry of 300 is stored as 255 and
        // -5 as 0.
        addComponent(view, new EditableNumber(
            SlotCompound.from(4, 3),
            createData(
                XMaterial.ENDER_EYE,
                Translatable.key("editor.crate.hologram.text-opacity.title"),
                Translatable.key("editor.crate.hologram.text-opacity.description")
            ),
            label("text-opacity"),
            Integer.valueOf(properties.getTextOpacity())
        ).addModifier(value -> MathUtil.clamp(value.intValue(), 0, 255)).setOnValueChange(value -> {
            properties.setTextOpacity(value.intValue());
            applyStyle();
            save(view.getViewer());
        }));

        // The title and description fill %billboard% with the humanized mode read while onPrepare
        // runs.
        addComponent(view, new SimpleComponent(
            SlotCompound.from(5, 3),
            createData(
                XMaterial.ITEM_FRAME,
                Translatable.key("editor.crate.hologram.billboard.title", "%billboard%", StringUtil.humanize(properties.getBillboard())),
                Translatable.key("editor.crate.hologram.billboard.description", "%billboard%", StringUtil.humanize(properties.getBillboard()))
            )
        ) {
            @Override
            public List<String> getRenderDisplay(RenderViewContext context) {
                // The lore lists every Billboard constant in declaration order, marking the
                // current mode with a green filled square and the rest with grey hollow squares.
                List<String> displayedModes = new ArrayList<>();
                for (FakeDisplayEntity.Billboard target : FakeDisplayEntity.Billboard.values()) {
                    displayedModes.add(properties.getBillboard().equals(target)
                        ? "§a▪ " + StringUtil.humanize(target)
                        : "§7▫ " + StringUtil.humanize(target)
                    );
                }
                return displayedModes;
            }
        }.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, label("billboard")), context -> {
            // Cycle to the next billboard mode
            FakeDisplayEntity.Billboard[] values = FakeDisplayEntity.Billboard.values();
            // Taking the ordinal modulo the number of modes wraps the last mode back to the first;
            // with four modes, ordinal 3 becomes (3 + 1) % 4 = 0.
            properties.setBillboard(values[(properties.getBillboard().ordinal() + 1) % values.length]);
            applyStyle();
            // This handler saves for context.getViewer(), the player who clicked, while the other
            // handlers use view.getViewer().
            save(context.getViewer());
        }));

        addComponent(view, new EditableBoolean(
            SlotCompound.from(6, 3),
            createData(
                XMaterial.SPYGLASS,
                Translatable.key("editor.crate.hologram.see-through.title"),
                Translatable.key("editor.crate.hologram.see-through.description")
            ),
            label("see-through"),
            properties.isSeeThrough()
        ).setOnValueChange(value -> {
            properties.setSeeThrough(value);
            applyStyle();
            save(view.getViewer());
        }));

        addComponent(view, new EditableBoolean(
            SlotCompound.from(7, 3),
            createData(
                XMaterial.BLACK_DYE,
                Translatable.key("editor.crate.hologram.shadow.title"),
                Translatable.key("editor.crate.hologram.shadow.description")
            ),
            label("shadow"),
            properties.isShadow()
        ).setOnValueChange(value -> {
            properties.setShadow(value);
            applyStyle();
            save(view.getViewer());
        }));

        addComponent(view, new EditableString(
            SlotCompound.from(8, 3),
            createData(
                XMaterial.RED_DYE,
                Translatable.key("editor.crate.hologram.background-color.title"),
                Translatable.key("editor.crate.hologram.background-color.description")
            ),
            label("background-color"),
            properties.getRawBackgroundColor()
        ).setOnValueChange(input -> {
            // The typed text is stored unchanged as the raw colour string; this layout does not
            // parse it.
            properties.setRawBackgroundColor(input);
            applyStyle();
            save(view.getViewer());
        }));

        // Opens the linked hologram sub-layout with this layout as its parent; the description
        // shows the linked hologram's name, or the first line of the "labels.none" translation
        // when no hologram is linked.
        addComponent(view, new NavigableComponent(SlotCompound.from(2, 2), createData(XMaterial.END_CRYSTAL,
                Translatable.key("editor.titles.crate.phoenix-hologram"), Translatable.key("editor.crate.phoenix-hologram.link.description",
                        "%hologram%", properties.getLinkedHologram() == null ? t("labels.none")[0] : properties.getLinkedHologram())), new EditorCratePhoenixHologramLayout(crateType, this)));
    }

    /**
     * Call this only after a property setter, because each crate of the type that has a spawned
     * hologram is restyled from the properties as they stand; crates with a null hologram are
     * skipped.
     */
    private void applyStyle() {
        for (Crate crate : Crates.getCratesManager().getCratesByType(crateType))
            if (crate.getHologram() != null)
                crate.getHologram().applyStyle();
    }

    @Override
    public Translatable getTitle() {
        // A type not yet registered is titled as new, and a registered one as shown.
        return crateType.isRegistered()
            ? Translatable.key("editor.titles.crate.show")
            : Translatable.key("editor.titles.crate.new");
    }

    /**
     * Persists the crate type and refreshes this player's menu; a registered type is saved, and an
     * unregistered one is registered through registerCrateType with true as its second argument.
     */
    private void save(Player player) {
        try {
            CratesManager manager = Crates.getCratesManager();
            if (crateType.isRegistered())
                manager.saveCrateType(crateType);
            else
                manager.registerCrateType(crateType, true);
            // A player who already has a context in this layout gets a redraw; otherwise the
            // layout is opened for them.
            if (getViewersContext().containsKey(player.getUniqueId()))
                updateView(player);
            else
                open(player);
        } catch (Exception e) {
            // Any exception from saving or redrawing is reported to the player and the inventory
            // is closed, so the player is left without an open menu.
            Translations.error(player, e);
            player.closeInventory();
        }
    }
}
