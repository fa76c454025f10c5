/*
 * Opens the changelog editor layout for the player who ran the command.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.editor.layouts.EditorChangelogLayout;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

/**
 * Opens the plugin changelog inside the editor; a player-only command.
 */
public class ChangelogCommand extends CrateCommandExecutable {
	@Override
	public void onExecute(NodeInvocationContext context) {
		// The player check comes before the cast to Player on the next line.
		CrateValidations.requirePlayerSender(context);
		EditorFacade.openLayout((Player) context.getIssuer().raw(), new EditorChangelogLayout(null));
	}
}
