/*
 * Unregisters the crate type resolved from the "crate" parameter, passing true as the second
 * argument, then sends the deletion message to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class DeleteCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        // The CrateType resolver produces this value by looking up the typed token in the crates
        // manager.
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        Crates.getCratesManager().unregisterCrateType(crate, true);
        Translations.send(issuer, Translations.t("crate-type-deleted"));
    }

}
