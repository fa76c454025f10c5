/*
 * An editable UI component that holds a Boolean, flips it on left click and shows its state as a
 * localized yes or no word. The constructor installs both the formatter and the toggle action, so
 * a click passes the negated current value to safeSetValue on the parent type. getRenderDisplay
 * fills the state template with the display type and that word, and getData recolours a lime or
 * gray dye item to match the value each time the data is read.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class EditableBoolean extends EditableObject<Boolean> {

    @Deprecated
    public EditableBoolean(ComponentData data, Translatable displayType, Supplier<Boolean> object) {
        // The supplier is read once, here, so later changes behind it never reach this component.
        this(new SlotCompound(data.getSlot()), data, displayType, object.get());
    }

    public EditableBoolean(SlotCompound slot, ComponentData data, Translatable displayType, Boolean object) {
        super(slot, data, displayType, object);
        this.setFormatter(value -> value ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"));
        this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.switch-state")), context -> {
            // The value is read at click time and negated, so repeated clicks alternate true,
            // false, true.
            this.safeSetValue(context.getContainerView(), !this.getValue().get(), true);
        });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return Arrays.asList(this._t(Translatable.key("layout.displays.state", "%type%", this.displayType, "%state%", this.formatter.apply(this.getValue().get()))));
    }

    @Override
    public ComponentData getData() {
        // Dye items reflect the current state by colour
        switch (XMaterial.matchXMaterial(super.getData().getItem().getType())) {
            case LIME_DYE:
            case GRAY_DYE:
                // Only an item that is already one of the two dyes is swapped, so any other
                // configured material keeps its look; true gives lime and false gives gray.
                super.getData().setItem((this.getValue().get() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE).parseItem());
                break;
            default:
                break;
        }
        return super.getData();
    }
}
