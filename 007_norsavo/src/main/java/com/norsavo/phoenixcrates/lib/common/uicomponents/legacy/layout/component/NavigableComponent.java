/*
 * A component that opens another layout when clicked. The constructor registers a NAVIGATE handler
 * that opens the target for the clicking player. Apart from that, it behaves like the base
 * component at the slot from its data, with no extra lore lines.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class NavigableComponent extends ClickableComponent<NavigableComponent> {
    private final CustomLayout layoutTarget;
    public NavigableComponent(CustomLayout layout, ComponentData data, CustomLayout layoutTarget) {
        super(layout, data);
        this.layoutTarget = layoutTarget;
        // With a null target no handler is registered, so clicks do nothing until one is set. The
        // call runs this class's override of setClickAction below.
        if (this.layoutTarget != null)
            setClickAction(ClickAction.NAVIGATE, (component, context) -> this.layoutTarget.open(context.getViewer()));
    }

    @Override public List<String> getRenderDisplay(RenderViewContext context) {
        return new ArrayList<>();
    }
    @Override public boolean isClicking(ClickViewContext context) {
        return getData().getSlot() == context.getRawSlot();
    }

    @Override public int getSlot(ContainerView view) {
        return getData().getSlot();
    }

    /**
     * Unlike the base version, this stores the handler without first removing an existing entry of
     * the same click type.
     */
    @Override public ClickableComponent setClickAction(ClickAction action, Consumer<ClickViewContext> consumer) {
        clickActions.put(action, (object, context) -> consumer.accept(context));
        return this;
    }

    @Override public ClickableComponent setClickAction(ClickAction action, BiConsumer<NavigableComponent, ClickViewContext> consumer) {
        clickActions.put(action, consumer);
        return this;
    }

    @Override public ClickableComponent removeClickAction(ClickAction.ClickType clickType) {
        clickActions.remove(new ClickAction(clickType, null));
        return this;
    }

    /**
     * Copies the display text onto the first stored action of the same click type. The handler is
     * unchanged, and nothing happens when no action matches.
     */
    public ClickableComponent setDisplayAction(ClickAction action) {
        for (ClickAction original : clickActions.keySet()) {
            if (original.getClickType() == action.getClickType()) {
                original.setDisplayAction(action.getDisplayAction());
                break;
            }
        }
        return this;
    }

    public CustomLayout getLayoutTarget() {
        return layoutTarget;
    }
}
