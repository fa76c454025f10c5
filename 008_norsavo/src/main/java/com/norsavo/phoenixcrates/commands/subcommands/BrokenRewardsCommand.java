/*
 * Runs a fresh reward validation and hands its result, together with the sender, to
 * RewardHealthReport for display.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.RewardHealthReport;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

/**
 * Re-checks every declared reward on demand and reports the ones that fail.
 */
public class BrokenRewardsCommand extends CrateCommandExecutable {
	@Override
	public void onExecute(NodeInvocationContext context) {
		Object issuer = context.getIssuer().raw();
		Validate.isTrue(issuer instanceof CommandSender, "Actor not command sender");
		// The validation runs synchronously on the calling thread before the report is sent.
		RewardHealthReport.command((CommandSender) issuer, Crates.getPlugin().validateRewards(false));
	}
}
