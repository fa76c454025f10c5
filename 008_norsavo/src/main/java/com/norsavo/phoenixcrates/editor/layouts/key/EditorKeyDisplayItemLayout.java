/*
 * Component editor for the item that represents a key: one slot takes a whole item, one edits the
 * custom display name and one edits the custom lore lines. Each component starts from the key's
 * current plain item and, on change, writes the new value back and persists the key through
 * EditorFacade.saveKey with the same view. The initial values cope with a null plain item by
 * falling back to an empty name or an empty list.
 */
package com.norsavo.phoenixcrates.editor.layouts.key;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class EditorKeyDisplayItemLayout extends EditorFacade.EditorLayout {
    /**
     * The same Key instance the caller passed in, so edits made here are seen by the parent
     * layout.
     */
    private final Key key;

    public EditorKeyDisplayItemLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.show"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Item slot whose placeholder material is AIR; safeBuild turns the current plain item into
        // the starting stack.
        addComponent(view, new EditableItem(SlotCompound.from(3, 2), createData(
                Material.AIR,
                Translatable.key("editor.crate.reward.display-item.title"),
                Translatable.key("editor.crate.reward.display-item.description")),
                Operations.safeBuild(key.getPlainItem())).setOnValueChange(value -> {
            // Replacing the item object means the name and lore editors below, which call
            // getPlainItem() on each change, then work on the new item.
            key.setPlainItem(BaseItem.from(value));
            EditorFacade.saveKey(view, key);
        }));
        addComponent(view, new EditableString(SlotCompound.from(5, 2), createData(
                Material.PAPER,
                Translatable.key("editor.crate.reward.display-item.name.title"),
                Translatable.key("editor.crate.reward.display-item.name.description")),
                label("display-name"),
                Optional.ofNullable(key.getPlainItem()).map(BaseItem::getCustomName).orElse("")
        ).setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value))).setOnValueChange(value -> {
            key.getPlainItem().setCustomName(value);
            EditorFacade.saveKey(view, key);
        }));

        addComponent(view, new EditableStringList(SlotCompound.from(7, 2), createData(
                ItemBuilder.of(Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER)).addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.crate.reward.display-item.lore.title"),
                Translatable.key("editor.crate.reward.display-item.lore.description")),
                label("line"),
                Optional.ofNullable(key.getPlainItem()).map(BaseItem::getCustomLore).orElseGet(ArrayList::new)
        ).setOnValueChange(value -> {
            // The edited list replaces the stored lore as a whole.
            key.getPlainItem().setCustomLore(value);
            EditorFacade.saveKey(view, key);
        }));
    }
}
