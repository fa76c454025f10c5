/*
 * Reports the web dashboard state, or with the link action requests a pairing link. Both paths
 * answer from callbacks passed to the dashboard, not from return values.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.dashboard.CratesDashboard;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.api.dashboard.WebDashboard;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

/**
 * Shows the web dashboard status: whether this server is registered, when it last synced, how many
 * entries are pending and the last error. The link action asks the dashboard for a pairing link and
 * code and sends them as a clickable message.
 */
public class DashboardCommand extends CrateCommandExecutable {
	@Override
	public void onExecute(NodeInvocationContext context) {
		Object actor = context.getIssuer().raw();
		Validate.isTrue(actor instanceof CommandSender, "Actor not command sender");
		CommandSender sender = (CommandSender) actor;

		CratesDashboard reporter = CratesDashboard.get();
		// A null reporter means the dashboard is off, and only the disabled message is sent.
		if (reporter == null) {
			Translations.send(sender, Translations.t("dashboard.disabled"));
			return;
		}

		WebDashboard dashboard = reporter.getDashboard();
		// equalsIgnoreCase returns false for a missing parameter, so no action or any value other
		// than "link" shows the status.
		if ("link".equalsIgnoreCase(context.getComputedParameter("action", String.class))) {
			Translations.send(sender, Translations.t("dashboard.linking"));
			dashboard.link(answer -> {
				String url = WebDashboard.text(answer, "url", null);
				String code = WebDashboard.text(answer, "code", null);
				// The link is sent only when the answer has both a url and a code. Otherwise the
				// last error is shown, or "?" when none was recorded.
				if (url == null || code == null) {
					Translations.send(sender, Translations.t("dashboard.link-failed",
							"%error%", dashboard.getLastError() == null ? "?" : dashboard.getLastError()));
					return;
				}
				WebDashboard.sendClickable(sender, Translations.t("dashboard.link",
						"%url%", url,
						"%code%", code,
						"%minutes%", WebDashboard.text(answer, "expires_in_minutes", "10")), url);
			});
			return;
		}

		// The pending count arrives in the callback. A lastSuccess of 0 reads as never. Otherwise
		// the elapsed milliseconds are truncated to whole minutes, so 150000 ms ago shows as 2
		// minutes.
		dashboard.pending(pending -> Translations.send(sender, Translations.t("dashboard.status",
				"%state%", Translations.t(dashboard.isRegistered() ? "dashboard.states.connected" : "dashboard.states.waiting")[0],
				"%last%", dashboard.getLastSuccess() == 0
						? Translations.t("dashboard.never")[0]
						: Translations.t("dashboard.ago", "%minutes%",
								TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - dashboard.getLastSuccess()))[0],
				"%pending%", pending,
				"%error%", dashboard.getLastError() == null ? Translations.t("dashboard.none")[0] : dashboard.getLastError())));
	}
}
