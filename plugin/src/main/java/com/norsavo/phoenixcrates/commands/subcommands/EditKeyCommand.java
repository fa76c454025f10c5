package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.layouts.EditorKeysLayout;
import com.norsavo.phoenixcrates.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixcrates.editor.layouts.key.EditorKeyLayout;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

/**
 * Opens the editor straight on one key; going back leads to the key list, then the main page.
 * Loaded by name from the command tree (Premium only).
 */
public class EditKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        CrateValidations.requirePlayerSender(context);
        Player player = (Player) context.getIssuer().raw();
        Key key = context.getComputedParameter("key", Key.class);

        new EditorKeyLayout(key, new EditorKeysLayout(new EditorMainLayout())).open(player);
    }
}
