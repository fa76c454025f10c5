package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.layouts.EditorCratesLayout;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.editor.layouts.crate.EditorCrateMainSettingsLayout;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

/**
 * Opens the editor straight on one crate's settings; going back leads to the crate list, then the
 * main page. Loaded by name from the command tree (Premium only).
 */
public class EditCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        CrateValidations.requirePlayerSender(context);
        Player player = (Player) context.getIssuer().raw();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);

        new EditorCrateMainSettingsLayout(crate, new EditorCratesLayout(new EditorMainLayout())).open(player);
    }
}
