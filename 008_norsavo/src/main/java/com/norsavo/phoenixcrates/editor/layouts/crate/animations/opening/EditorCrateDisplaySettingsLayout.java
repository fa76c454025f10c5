/*
 * Builds an editor menu of six number fields that set where a crate shows its reward display item
 * and that item's name, as X, Y and Z offsets. Both vectors are read from the crate type's extra
 * settings when the view is prepared. Each field changes one coordinate of its vector in place and
 * saves the crate type at once, so there is no separate save step.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import org.bukkit.Material;
import org.bukkit.util.Vector;

import static com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable.literal;

public class EditorCrateDisplaySettingsLayout extends EditorFacade.EditorLayout {
    /**
     * Crate type whose extra settings are edited and saved after every change.
     */
    private final CrateType crateType;

    public EditorCrateDisplaySettingsLayout(CrateType crateType, EditorFacade.EditorLayout parent) {
        // The title is a fixed literal rather than a translation key.
        super(Translatable.literal("§8Display Settings"), parent);
        this.crateType = crateType;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Read once per prepare; the callbacks below change these same vector objects before
        // saving.
        Vector itemPosition = this.crateType.getExtraSettings().getDisplayItemPosition();
        Vector namePosition = this.crateType.getExtraSettings().getDisplayItemNamePosition();

        // Display Item Position settings
        addComponent(view, new EditableNumber(SlotCompound.from(4, 2),
                createData(Material.ITEM_FRAME,
                        literal("§aItem Position X"), literal("§7Horizontal offset of the", "§7reward display item.")
                ),
                label("offset-x"),
                itemPosition.getX()
        ).setOnValueChange(value -> {
            // Columns 4, 5 and 6 hold X, Y and Z; row 2 is the display item and row 3 its name.
            // Each change sets one coordinate from the entered number as a double.
            itemPosition.setX(value.doubleValue());
            // Saving on every change writes the whole crate type right away, so closing the menu
            // loses nothing already entered.
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(5, 2),
                createData(Material.ITEM_FRAME,
                        literal("§aItem Position Y"), literal("§7Vertical offset of the", "§7reward display item.")
                ),
                label("offset-y"),
                itemPosition.getY()
        ).setOnValueChange(value -> {
            itemPosition.setY(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 2),
                createData(Material.ITEM_FRAME,
                        literal("§aItem Position Z"), literal("§7Depth offset of the", "§7reward display item.")
                ),
                label("offset-z"),
                itemPosition.getZ()
        ).setOnValueChange(value -> {
            itemPosition.setZ(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        // Name Position settings

        addComponent(view, new EditableNumber(SlotCompound.from(4, 3),
                createData(Material.NAME_TAG,
                        literal("§aName Position X"), literal("§7Horizontal offset of the", "§7display item's name.")
                ),
                label("offset-x"),
                namePosition.getX()
        ).setOnValueChange(value -> {
            // The name offsets follow the same pattern on row 3, using the name vector instead of
            // the item vector.
            namePosition.setX(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(5, 3),
                createData(Material.NAME_TAG,
                        literal("§aName Position Y"), literal("§7Vertical offset of the", "§7display item's name.")
                ),
                label("offset-y"),
                namePosition.getY()
        ).setOnValueChange(value -> {
            namePosition.setY(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));

        addComponent(view, new EditableNumber(SlotCompound.from(6, 3),
                createData(Material.NAME_TAG,
                        literal("§aName Position Z"), literal("§7Depth offset of the", "§7display item's name.")
                ),
                label("offset-z"),
                namePosition.getZ()
        ).setOnValueChange(value -> {
            namePosition.setZ(value.doubleValue());
            EditorFacade.saveCrate(view, crateType);
        }));
    }
}
