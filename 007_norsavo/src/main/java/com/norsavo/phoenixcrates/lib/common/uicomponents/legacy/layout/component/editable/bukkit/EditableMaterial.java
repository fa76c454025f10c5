/*
 * Lets a player pick a material from a popup list of XMaterial options and shows the chosen
 * material's item as the component's icon. Options that resolve to no Bukkit Material, or to AIR,
 * are removed once the parent has stored the list. Each remaining option becomes a list item
 * labelled with its humanized name. Setting a value optionally runs the value modifiers, stores
 * the result and then notifies the change callback.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.bukkit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Material;

public class EditableMaterial extends EditablePopupList<XMaterial> {

    public EditableMaterial(CustomLayout layout, ComponentData data, List<XMaterial> options, Supplier<XMaterial> object) {
        super(layout, data, Translatable.key("labels.material"), options, object, layout);
        // A null from parseMaterial is dropped along with AIR, so every option left in the list
        // maps to a real, non-air Material.
        this.options.removeIf(v -> v.parseMaterial() == null || v.parseMaterial() == Material.AIR);
        // Each option becomes a ListItem that passes the material as both its first and second
        // arguments, uses the humanized name as the label and has an empty list as its last
        // argument.
        setParser(material -> new ListItem<>(
                material, material,
                StringUtil.humanize(material),
                Lists.newArrayList()
        ));
    }

    @Override
    public ComponentData getData() {
        // The icon is rebuilt from the current value on every call, so the rendered item always
        // follows the latest selection.
        super.getData().setItem(getValue().parseItem());
        return super.getData();
    }

    @Override
    public void setValue(ContainerView view, XMaterial object) throws Exception {
        setValue(view, object, true);
    }

    @Override
    public void setValue(ContainerView view, XMaterial object, boolean applyModifiers) throws Exception {
        // Unlike EditablePair, there is no equality check, so the callback fires even when the
        // same material is chosen again.
        XMaterial processedObject = applyModifiers ? applyValueModifiers(object) : object;
        setRawValue(processedObject);
        // The callback receives getValue() after setRawValue, which is the stored,
        // modifier-processed value rather than the raw argument.
        if(onValueChange != null) onValueChange.accept(view, getValue());
    }
}
