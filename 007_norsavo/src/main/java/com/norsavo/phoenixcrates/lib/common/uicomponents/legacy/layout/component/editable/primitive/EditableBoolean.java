/*
 * Lets a player edit a Boolean from an inventory item. A left click flips the current value
 * through the parent's setValue and then redraws the container. The lore shows the value as a
 * translated yes or no word. If the item is a lime or gray dye, getData swaps it to match the
 * state each time the data is read.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class EditableBoolean extends EditableObject<Boolean> {
    public EditableBoolean(CustomLayout layout, ComponentData data, Translatable displayType,
                           Supplier<Boolean> object) {
        super(layout, data, displayType, object);
        // Turns the value into the yes or no label used in the lore. Unboxing means a null value
        // throws here.
        setFormatter(e -> e ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"));

        setClickAction(
                new ClickAction(ClickAction.ClickType.LEFT,
                        Translatable.key("labels.switch-state")),
                context -> {
                    try {
                        // The new value is always the negation of the current one, so each left
                        // click toggles.
                        setValue(context.getContainerView(), !getValue());
                    } catch(Exception ex) {
                        // A failing setValue is reported to the clicking player in chat, and the
                        // value is left as it was.
                        context.getViewer().sendMessage("§cAn error has occurred:", ex.getMessage());
                    }
                    // The view is redrawn even after an error, so the lore and the dye colour show
                    // whatever value is now stored.
                    context.getContainerView().updateView();
                });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return Arrays.asList(t(Translatable.key("layout.displays.state", "%type%", displayType, "%state%", formatter.apply(getValue()))));
    }

    @Override
    public ComponentData getData() {
        // Only dye icons are recoloured, and any other material keeps its configured item. For
        // example, a GRAY_DYE icon on a true value becomes LIME_DYE, and a later false turns it
        // back to GRAY_DYE.
        switch (XMaterial.matchXMaterial(super.getData().getItem().getType())) {
            case LIME_DYE:
            case GRAY_DYE:
                super.getData().setItem((this.getValue() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE).parseItem());
                break;
        }

        return super.getData();
    }
}
