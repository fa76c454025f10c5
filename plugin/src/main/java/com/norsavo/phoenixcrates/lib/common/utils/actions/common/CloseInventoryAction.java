/*
 * Closes whatever inventory view is open for the player the action runs for; only the name goes to
 * the base class, and execute neither reads arguments nor throws.
 */
package com.norsavo.phoenixcrates.lib.common.utils.actions.common;

import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;

/**
 * [CLOSE_INVENTORY]: closes whatever inventory the player has open. Takes no arguments.
 */
public class CloseInventoryAction extends Action {

    public CloseInventoryAction() {
        super("CLOSE_INVENTORY");
    }

    @Override
    public void execute(ActionExecutor executor) {
        executor.getPlayer().closeInventory();
    }

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
