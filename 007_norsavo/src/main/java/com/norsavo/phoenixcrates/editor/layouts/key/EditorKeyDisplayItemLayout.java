/*
 * A sub-editor for the item a key is shown as. Three components on row 2 edit the whole item, its
 * custom name and its custom lore. Each component writes the new value into the Key's plain item
 * and persists the key through EditorFacade.saveKey with the current holder. EditorKeyLayout opens
 * this layout from its item slot and passes itself as the parent.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.util.ArrayList;
import java.util.Optional;

import lombok.Getter;

/**
 * Lombok generates getKey() for the key being edited.
 */
@Getter
public class EditorKeyDisplayItemLayout extends EditorFacade.EditorLayout {

    private final Key key;

    public EditorKeyDisplayItemLayout(Key key, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.key.show"), parent);
        this.key = key;
    }

    @Override
    public void onPrepare(ContainerView holder) {
        // The editable value starts as Operations.safeBuild of the key's plain item, and AIR is
        // only the placeholder icon material.
        this.addComponent(holder, new EditableItem(
                SlotCompound.from(3,2),
                createData(
                    XMaterial.AIR,
                    Translatable.key("editor.crate.reward.display-item.title"),
                    Translatable.key("editor.crate.reward.display-item.description")
                ),
            Operations.safeBuild(this.key.getPlainItem()))
                .setOnValueChange(value -> {
                    // Replacing the whole item also replaces the custom name and lore that the
                    // other two components edit.
                    this.key.setPlainItem(BaseItem.from(value));
                    EditorFacade.saveKey(holder, this.key);
                })
        );

        // The name starts as the plain item's custom name, or as an empty string when the key has
        // no plain item; the formatter shows the default label for an empty value and the
        // colour-translated text otherwise.
        this.addComponent(holder, new EditableString(
                        SlotCompound.from(5,2),
                        createData(
                                XMaterial.PAPER,
                                Translatable.key("editor.crate.reward.display-item.name.title"),
                                Translatable.key("editor.crate.reward.display-item.name.description")
                        ),
                        label("display-name"),
                        Optional.ofNullable(this.key.getPlainItem())
                                .map(BaseItem::getCustomName)
                                .orElse(""))
                        .setFormatter(value -> value.isEmpty() ? Translatable.key("labels.default") : Translatable.literal(BukkitUtil.translateColorCodes(value)))
                        .setOnValueChange(value -> {
                            // The new name is written into the key's current plain item before
                            // saving.
                            this.key.getPlainItem().setCustomName(value);
                            EditorFacade.saveKey(holder, this.key);
                        }
        ));

        // The icon is a globe banner pattern, or paper where XMaterial cannot provide one, with
        // Constants.ITEM_FLAGS added; lore starts empty when the key has no plain item.
        this.addComponent(holder, new EditableStringList(
                SlotCompound.from(7,2),
                createData(
                        ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER)).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.crate.reward.display-item.lore.title"),
                        Translatable.key("editor.crate.reward.display-item.lore.description")
                ),
                label("line"),
                Optional.ofNullable(this.key.getPlainItem())
                        .map(BaseItem::getCustomLore)
                        .orElseGet(ArrayList::new)
        ).setOnValueChange(value -> {
            // setCustomLore replaces the whole lore list with the edited one, then the key is
            // saved.
            this.key.getPlainItem().setCustomLore(value);
            EditorFacade.saveKey(holder, this.key);
        }));
    }

}
