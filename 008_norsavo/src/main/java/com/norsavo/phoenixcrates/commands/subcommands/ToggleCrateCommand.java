/*
 * Sets a crate type to enabled or disabled, as fixed at construction. If the type is already in
 * that state, it only informs the issuer. Otherwise it changes the state, queues the type for
 * saving and confirms.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class ToggleCrateCommand extends CrateCommandExecutable {

    /**
     * This flag picks both the target state and which pair of message keys is sent.
     */
    private final boolean enable;

    public ToggleCrateCommand(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        CrateType type = context.getComputedParameter("crate", CrateType.class);
        // Returning early when nothing would change skips both the state update and the queued
        // save.
        if (type.isEnabled() == enable) {
            Translations.send(context.getIssuer(), Translatable.key(enable ? "crate-already-enabled" : "crate-already-disabled", "%crate%", type.getIdentifier()));
            return;
        }

        CrateFacade.setEnabled(type, enable);
        // The type is queued for saving only after the facade has set its new state, so the stored
        // data records the change.
        Crates.getCratesManager().queueTypeSave(type);
        Translations.send(context.getIssuer(), Translatable.key(enable ? "crate-enabled" : "crate-disabled", "%crate%", type.getIdentifier()));
    }
}
