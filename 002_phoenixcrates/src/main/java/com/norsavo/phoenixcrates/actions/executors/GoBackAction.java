/*
 * Handles a "GOBACK" action by reopening the parent of the layout the player is viewing, or
 * closing the inventory when that layout has no parent. It finds the player's current view through
 * UiComponents and does nothing when there is no view or its container is not a ContainerLayout.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;

public class GoBackAction extends Action {

    public GoBackAction() {
        super("GOBACK");
    }

    @Override
    public void execute(ActionExecutor executor) {
        ContainerView view = UiComponents.getPlayerView(executor.getPlayer().getUniqueId());
        if (view == null || !(view.getContainer() instanceof ContainerLayout))
            return;

        ContainerLayout containerLayout = (ContainerLayout) view.getContainer();
        // A null parent marks a top-level layout, which leaves nothing to reopen, so the inventory
        // is closed instead.
        ContainerLayout previousLayout = containerLayout.getParent();

        if (previousLayout == null) {
            executor.getPlayer().closeInventory();
            return;
        }

        previousLayout.open(executor.getPlayer());
    }

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
