package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Backups;
import com.norsavo.phoenixcrates.internal.ConsoleProblems;
import com.norsavo.phoenixcrates.internal.Doctor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.io.File;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs the {@link Doctor} health check on demand and prints its report in chat or, with the
 * {@code file} output argument, also writes it to a file.
 */
public class DoctorCommand extends CrateCommandExecutable {
	/** The output argument value asking the report to be written to a file. */
	public static final String FILE = "file";

	@Override
	public void onExecute(NodeInvocationContext context) {
		Object actor = context.getIssuer().raw();
		Validate.isTrue(actor instanceof CommandSender, "Actor not command sender");
		CommandSender sender = (CommandSender) actor;
		// A missing output argument means the report goes to chat only.
		boolean toFile = FILE.equalsIgnoreCase(context.getComputedParameter("output", String.class));

		PhoenixCrates plugin = Crates.getPlugin();
		Translations.send(sender, Translations.t("doctor.running"));
		Doctor.run(plugin).whenComplete((doctor, error) -> {
			// The file is written on this callback; the reporting hops back to the requester.
			File written = null;
			Throwable writeError = null;
			// The file is written only when the check succeeded and was asked for. A write failure
			// is kept apart so the report is still sent.
			if (error == null && toFile) {
				try {
					written = doctor.writeFile();
				} catch (Exception ex) {
					writeError = ex;
				}
			}
			// These are effectively final copies for the lambda.
			final File file = written;
			final Throwable fileError = writeError;
			Runnable reply = () -> {
				// A failed check sends only the error, with no report.
				if (error != null) {
					Translations.send(sender, Translations.t("error-processing",
							"%message%", ConsoleProblems.rootMessage(error)));
					Crates.getLogger().error("The health check failed", error);
					return;
				}
				Translations.send(sender, doctor.render().toArray(new String[0]));
				// Exactly one line follows the report: the saved path, the write error, or a hint
				// when no file was requested.
				if (file != null) {
					Translations.send(sender, Translations.t("doctor.file-saved",
							"%path%", Backups.relative(plugin, file)));
				} else if (fileError != null) {
					Translations.send(sender, Translations.t("doctor.file-failed",
							"%error%", ConsoleProblems.rootMessage(fileError)));
				} else {
					Translations.send(sender, Translations.t("doctor.file-hint"));
				}
			};
			// The reply goes to a player through the player-scoped scheduler; others use the
			// general one.
			if (sender instanceof Player) {
				Crates.getScheduler().execute((Player) sender, reply);
			} else {
				Crates.getScheduler().execute(reply);
			}
		});
	}
}
