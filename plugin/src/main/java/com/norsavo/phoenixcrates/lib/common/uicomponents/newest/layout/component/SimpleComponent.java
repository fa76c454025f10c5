package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain button: what it does comes only from the click actions, errors and lock set on it.
 */
public class SimpleComponent extends ClickableComponent<SimpleComponent> {

    public SimpleComponent(SlotCompound slot, ComponentData data) {
        super(slot, data);
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return new ArrayList<>();
    }
}
