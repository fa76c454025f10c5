/*
 * Builds a crate type with default settings under the identifier given as the first raw argument.
 * It then registers the type and confirms to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class CreateCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor issuer = context.getIssuer();
        // The identifier is taken from the first positional argument and cast to String, not read
        // from a computed parameter.
        String crateIdentifier = (String) context.getArguments().get(0);
        CrateType type = CrateFacade.buildDefault(crateIdentifier);
        Crates.getCratesManager().registerCrateType(type, true);
        Translations.send(issuer, Translations.t("crate-type-created"));
    }

}
