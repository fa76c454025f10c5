/*
 * Handles an "OPEN" action by opening the crate shown in the player's current crate preview menu.
 * It checks that the open view is a CratePreviewMenu holding a crate and sends the player an error
 * otherwise. It then closes the inventory and passes the crate to CrateFacade.openCrate.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.menus.crates.CratePreviewMenu;

public class OpenCrateAction extends Action {

    public OpenCrateAction() {
        super("OPEN");
    }

    @Override
    public void execute(ActionExecutor executor) {
        ContainerView view = UiComponents.getPlayerView(executor.getPlayer().getUniqueId());
        if (view == null || !(view.getContainer() instanceof CratePreviewMenu)) {
            Translations.send(executor.getPlayer(), "§cNo crate preview menu opened.");
            return;
        }

        CratePreviewMenu crateViewMenu = (CratePreviewMenu) view.getContainer();
        if (!crateViewMenu.getCrate().isPresent()) {
            Translations.send(executor.getPlayer(), "§cFast crate opening is not available on this menu.");
            return;
        }

        // The optional's contents are cast to the managers Crate type that CrateFacade.openCrate
        // is called with.
        Crate crate = (Crate) crateViewMenu.getCrate().get();
        // The inventory closes before the attempt, so it stays closed even when opening fails.
        executor.getPlayer().closeInventory();

        // An opening failure reaches the player as its message, while a preview exception is
        // rethrown unchecked and leaves this method.
        try {
            CrateFacade.openCrate(crate, executor.getPlayer());
        } catch (CrateOpeningException e) {
            Translations.send(executor.getPlayer(), e.getMessage());
        } catch (CratePreviewException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
