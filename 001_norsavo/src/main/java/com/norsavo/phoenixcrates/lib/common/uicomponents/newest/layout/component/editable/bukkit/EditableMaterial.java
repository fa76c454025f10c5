package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list.EditablePopupList;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Material;

/**
 * This class represents an EditableMaterial, which allows the user to interact with a list of
 * XMaterials and select one as the current value of the EditableMaterial.
 */
public class EditableMaterial extends EditablePopupList<XMaterial> {

    /**
     * This constructor creates a new EditableMaterial instance with the given ComponentData,
     * list of XMaterials, and default XMaterial.
     * @param data ComponentData for this component.
     * @param options List of XMaterials that this component will display.
     * @param object Supplier that returns the default XMaterial value for this component.
     */
    @Deprecated
    public EditableMaterial(ComponentData data, List<XMaterial> options, Supplier<XMaterial> object) {
        // The supplier is read once here. Later changes to what it returns are not tracked.
        this(new SlotCompound(data.getSlot()), data, options, object.get());
    }

    /**
     * This constructor creates a new EditableMaterial instance with the given SlotCompound,
     * ComponentData, list of XMaterials, and default XMaterial.
     * @param slot SlotCompound for this component.
     * @param data ComponentData for this component.
     * @param options List of XMaterials that this component will display.
     * @param object Default XMaterial value for this component.
     */
    public EditableMaterial(SlotCompound slot, ComponentData data, List<XMaterial> options, XMaterial object) {
        super(slot, data, Translatable.key("labels.material"), options, object);
        // Options that parse to no Material on this server, or to AIR, are dropped. Only items
        // that can be shown stay selectable.
        this.options.removeIf(material -> material.parseMaterial() == null || material.parseMaterial() == Material.AIR);
        // Each material is both the stored value and the displayed item. It is labelled with its
        // humanised name and has no lore.
        setParser(material -> new ListItem<>(material, material, StringUtil.humanize(material), Lists.newArrayList()));
    }

    /**
     * This method returns the ComponentData for this component.
     * @return ComponentData for this component.
     */
    @Override
    public ComponentData getData() {
        // This requires a non-null value. The shown item is rebuilt from the current material on
        // every call.
        super.getData().setItem(getValue().get().parseItem());
        return super.getData();
    }

    /**
     * This method sets the value of this EditableMaterial to the given object, applying modifiers.
     * This is a convenience method for setValue(object, true).
     * @param object XMaterial to set as the value of this EditableMaterial.
     * @throws Exception If an error occurs while setting the value of this EditableMaterial.
     */
    @Override
    public void setValue(XMaterial object) throws Exception {
        // Routes to this class's two-argument override, not the base equality-checked version.
        setValue(object, true);
    }

    /**
     * This method sets the value of this EditableMaterial to the given object, applying or not
     * applying modifiers based on the given boolean. Unlike the base implementation, the value is
     * always stored and the change listener is always notified, even if the value is unchanged.
     * @param object XMaterial to set as the value of this EditableMaterial.
     * @param applyModifiers Whether to apply modifiers to the given XMaterial before setting it as
     *                       the value of this EditableMaterial.
     * @throws Exception If an error occurs while setting the value of this EditableMaterial.
     */
    @Override
    public void setValue(XMaterial object, boolean applyModifiers) throws Exception {
        XMaterial processedObject = applyModifiers ? applyValueModifiers(object) : object;
        // Choosing the same material again still rewrites the metadata and calls onValueChange.
        setRawValue(processedObject);
        if (this.onValueChange != null) this.onValueChange.accept(this.getValue().get());
    }
}
