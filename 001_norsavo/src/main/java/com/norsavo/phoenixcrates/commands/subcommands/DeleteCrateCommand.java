/*
 * Unregisters an existing crate type, taken from the computed "crate" parameter, and confirms the
 * deletion to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class DeleteCrateCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();

        // The node's THROW_IF_ABSENT validation runs before this method, so the identifier typed
        // by the issuer matched a registered crate.
        CrateType crateType = context.getComputedParameter("crate", CrateType.class);
        Crates.getCratesManager().unregisterCrateType(crateType, true);
        Translations.send(issuer, Translations.t("crate-type-deleted"));
    }
}
