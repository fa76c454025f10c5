/*
 * Builds a crate type with default settings from the typed identifier, registers it with the
 * crates manager, and confirms to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class CreateCrateCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor issuer = context.getIssuer();

        // Reads the raw first argument instead of the computed "crate" parameter, because the
        // node's validation requires that no crate with this identifier exists yet.
        String identifier = context.getArguments().get(0);
        CrateType crateType = CrateType.buildDefault(identifier);
        Crates.getCratesManager().registerCrateType(crateType, true);
        Translations.send(issuer, Translations.t("crate-type-created"));
    }
}
