package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An item editor that keeps only how the dropped item looks: its type, custom model data and item
 * model. Name, lore and amount are dropped. Right click clears it, so the owner falls back to its
 * default.
 */
public class EditableItemAppearance extends EditableItem {

    public EditableItemAppearance(SlotCompound slot, ComponentData data, ItemStack item) {
        super(slot, data, item);
        addModifier(EditableItemAppearance::appearanceOf);
        setClickAction(ClickAction.CLEAR(ClickAction.ClickType.RIGHT, Translatable.key("labels.item")),
                context -> safeSetValue(context.getContainerView(), null, true));
    }

    /**
     * A single item of the same type with the same model data and item model; null or air stays
     * empty.
     */
    public static ItemStack appearanceOf(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return null;
        ItemBuilder source = ItemBuilder.of(item);
        ItemBuilder appearance = ItemBuilder.of(new ItemStack(item.getType()));
        if (source.getCustomModelData() > 0) appearance.setCustomModelData(source.getCustomModelData());
        if (source.getItemModel() != null) appearance.setItemModel(source.getItemModel());
        return appearance.build();
    }
}
