/*
 * Builds an editor menu for the offsets of a crate type's reward display item and of that item's
 * name. It adds six number editors, one per axis of each position. Each editor starts from the
 * current vector component. Its change callback writes the new value into the Vector fetched when
 * the view was prepared, then saves the crate through EditorFacade.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import org.bukkit.util.Vector;

public class EditorCrateDisplaySettingsLayout extends EditorFacade.EditorLayout {

    /**
     * Crate type whose extra settings supply both vectors; each change callback also passes it to
     * saveCrate.
     */
    private final CrateType crateType;

    public EditorCrateDisplaySettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        super(Translatable.literal("§8Display Settings"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Both vectors are read once per onPrepare, and every callback keeps a reference to the
        // same object, so later edits in this view build on earlier ones.
        Vector itemPosition = crateType.getExtraSettings().getDisplayItemPosition();
        Vector namePosition = crateType.getExtraSettings().getDisplayItemNamePosition();
        // The three item editors use first slot arguments 4, 5 and 6 with second argument 2; the
        // name editors repeat that pattern with 3.
        addComponent(view, new EditableNumber(SlotCompound.from(4, 2), createData(XMaterial.ITEM_FRAME, Translatable.literal("§aItem Position X"),
                Translatable.literal("§7Horizontal offset of the", "§7reward display item.")), label("offset-x"),
                itemPosition.getX()).setOnValueChange(value -> {
            // The callback receives a Number, so doubleValue normalises integer input, for example
            // 2 becomes 2.0.
            itemPosition.setX(value.doubleValue());
            // Saving after every single change persists each edit at once, with no separate
            // confirm step.
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(5, 2), createData(XMaterial.ITEM_FRAME, Translatable.literal("§aItem Position Y"),
                Translatable.literal("§7Vertical offset of the", "§7reward display item.")), label("offset-y"),
                itemPosition.getY()).setOnValueChange(value -> {
            itemPosition.setY(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 2), createData(XMaterial.ITEM_FRAME, Translatable.literal("§aItem Position Z"),
                Translatable.literal("§7Depth offset of the", "§7reward display item.")), label("offset-z"),
                itemPosition.getZ()).setOnValueChange(value -> {
            itemPosition.setZ(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        // The name editors reuse the offset-x, offset-y and offset-z labels of the item editors
        // and differ only in material, text and target vector.
        addComponent(view, new EditableNumber(SlotCompound.from(4, 3), createData(XMaterial.NAME_TAG, Translatable.literal("§aName Position X"),
                Translatable.literal("§7Horizontal offset of the", "§7display item's name.")), label("offset-x"),
                namePosition.getX()).setOnValueChange(value -> {
            namePosition.setX(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(5, 3), createData(XMaterial.NAME_TAG, Translatable.literal("§aName Position Y"),
                Translatable.literal("§7Vertical offset of the", "§7display item's name.")), label("offset-y"),
                namePosition.getY()).setOnValueChange(value -> {
            namePosition.setY(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 3), createData(XMaterial.NAME_TAG, Translatable.literal("§aName Position Z"),
                Translatable.literal("§7Depth offset of the", "§7display item's name.")), label("offset-z"),
                namePosition.getZ()).setOnValueChange(value -> {
            // As with the other five, only the Z component changes here; the name's X and Y keep
            // whatever values they hold in the vector.
            namePosition.setZ(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));
    }
}
