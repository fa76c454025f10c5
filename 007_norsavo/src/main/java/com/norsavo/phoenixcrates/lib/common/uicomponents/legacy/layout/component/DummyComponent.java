/*
 * A concrete ClickableComponent with nothing beyond the base behavior. It adds no lore lines,
 * needs no setup, and both occupies and answers clicks on the slot stored in its data. Handlers,
 * errors and the lock are all set from outside through the base setters.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;

import java.util.List;

public class DummyComponent extends ClickableComponent<DummyComponent> {
    public DummyComponent(CustomLayout layout, ComponentData data) {
        super(layout, data);
    }

    @Override public void onPrepare(ContainerView ignored) {}
    @Override public List<String> getRenderDisplay(RenderViewContext context) {
        return Lists.newArrayList();
    }
    @Override public boolean isClicking(ClickViewContext context) {
        return getData().getSlot() == context.getRawSlot();
    }
    @Override public int getSlot(ContainerView view) {
        return getData().getSlot();
    }
}
