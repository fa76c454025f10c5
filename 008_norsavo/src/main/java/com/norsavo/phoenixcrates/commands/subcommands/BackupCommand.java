/*
 * Starts a manual backup with the label "manual" and tells the sender where the archive was
 * written, or why it failed. A static flag rejects a second request while one is in progress, and
 * the outcome is sent back through the scheduler once the asynchronous backup completes.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Backups;
import com.norsavo.phoenixcrates.internal.ConsoleProblems;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Writes a backup of the plugin data now.
 */
public class BackupCommand extends CrateCommandExecutable {
	/**
	 * Only one manual backup runs at a time.
	 */
	private static final AtomicBoolean RUNNING = new AtomicBoolean();

	@Override
	public void onExecute(NodeInvocationContext context) {
		Object actor = context.getIssuer().raw();
		Validate.isTrue(actor instanceof CommandSender, "Actor not command sender");
		CommandSender sender = (CommandSender) actor;

		// compareAndSet claims the flag atomically. A request that finds it already set only gets
		// the already-running message and leaves the flag untouched.
		if (!RUNNING.compareAndSet(false, true)) {
			Translations.send(sender, Translations.t("backup.already-running"));
			return;
		}

		PhoenixCrates plugin = Crates.getPlugin();
		Translations.send(sender, Translations.t("backup.started"));
		Backups.createAsync(plugin, "manual").whenComplete((result, error) -> {
			// The flag is cleared on success and on failure alike, before the reply is scheduled,
			// so a failed backup never blocks the next one.
			RUNNING.set(false);
			Runnable reply = () -> {
				if (error != null) {
					Translations.send(sender, Translations.t("backup.failed",
							"%error%", ConsoleProblems.rootMessage(error)));
					Crates.getLogger().warn("The backup failed: " + ConsoleProblems.rootMessage(error));
					Crates.getLogger().debug("Backup failure", error);
					return;
				}
				Translations.send(sender, Translations.t("backup.done",
						"%path%", Backups.relative(plugin, result.getFile())));
				// A non-SQLite result gets the external-database notice. A SQLite result without
				// the database file gets database-missing. A SQLite result that includes it gets
				// only the done message.
				if (!result.isSqlite()) {
					// A database other than SQLite is not part of the archive.
					Translations.send(sender, Translations.t("backup.external-database"));
				} else if (!result.isDatabaseIncluded()) {
					Translations.send(sender, Translations.t("backup.database-missing"));
				}
			};
			// Reply through the scheduler, on the sender's thread, rather than on the backup's callback.
			if (sender instanceof Player) {
				// Players are replied to through the player-bound scheduler call, and every other
				// sender through the plain one.
				Crates.getScheduler().execute((Player) sender, reply);
			} else {
				Crates.getScheduler().execute(reply);
			}
		});
	}
}
