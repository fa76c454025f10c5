/*
 * Lets a player open the crate shown in their open preview menu straight from that menu. It looks
 * up the player's container view, checks that it is a CratePreviewMenu holding a crate, then
 * closes the inventory and passes the crate to CrateFacade.openCrate. Every failure here is sent
 * to the player as a message rather than thrown.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.api.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.menus.CratePreviewMenu;

public class OpenCrateAction extends Action {
    public OpenCrateAction() {
        // Takes no arguments, so it is built with an empty array, and getArgumentsSyntax returns
        // an empty string.
        super("OPEN", new String[0]);
    }

    @Override
    public void execute(ActionExecutor executor) {
        ContainerView menuView = UiComponents.getPlayerView(executor.getPlayer().getUniqueId());
        // A null view means no tracked menu is open; the instanceof check rejects any other kind
        // of menu.
        if (menuView == null || !(menuView.getContainer() instanceof CratePreviewMenu)) {
            Translations.send(executor.getPlayer(), "§cNo crate preview menu opened.");
            return;
        }

        CratePreviewMenu previewMenu = (CratePreviewMenu) menuView.getContainer();
        // A preview menu may have no crate, and in that case the action stops with a message.
        if (!previewMenu.getCrate().isPresent()) {
            Translations.send(executor.getPlayer(), "§cFast crate opening is not available on this menu.");
            return;
        }

        Crate crate = previewMenu.getCrate().get();

        // Closed before opening, so the preview is gone even if the opening throws.
        executor.getPlayer().closeInventory();
        try {
            CrateFacade.openCrate(crate, executor.getPlayer());
        } catch (CrateOpeningException e) {
            // The exception message is shown to the player as the failure reason.
            Translations.send(executor.getPlayer(), e.getMessage());
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
