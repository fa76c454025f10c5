/*
 * A clickable component that, when given a target layout, binds the NAVIGATE action so a click
 * opens that layout for the clicking viewer.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that opens another layout for the viewer (the NAVIGATE action). With a null target no
 * action is bound, so the button only shows.
 */
public class NavigableComponent extends ClickableComponent<NavigableComponent> {

    /**
     * Kept only for getLayoutTarget; the click lambda captures the constructor argument directly.
     */
    private final ContainerLayout layoutTarget;

    public NavigableComponent(SlotCompound slot, ComponentData data, ContainerLayout layoutTarget) {
        super(slot, data);
        this.layoutTarget = layoutTarget;
        if (layoutTarget != null) {
            // The handler uses the click context's viewer, so each player who clicks opens the
            // target for themselves.
            setClickAction(ClickAction.NAVIGATE, (component, context) -> layoutTarget.open(context.getViewer()));
        }
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // Adds no display lines of its own; a new empty list is returned on each call.
        return new ArrayList<>();
    }

    public ContainerLayout getLayoutTarget() {
        return layoutTarget;
    }
}
