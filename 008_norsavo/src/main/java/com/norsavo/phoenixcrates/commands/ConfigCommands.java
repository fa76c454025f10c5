/*
 * Keeps the virtualKeys and payKey subcommands of the crates command, and their top-level
 * alternative commands, in line with the current settings. sync rebuilds both subnodes, then
 * collects the wanted alternatives as a label-to-target map through want. It drops tracked
 * alternatives whose target no longer matches, registers new labels that taken finds free, and
 * resends the command tree only when something changed. The registered map holds the alternatives
 * this instance added and is shared by sync, unload and drop. unload clears every tracked
 * alternative but leaves the subnodes alone.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandTranslationKeys;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommandManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Manages the two opt-in commands defined in config.yml: the virtualKeys and payKey nodes of the crates
 * command and their optional alternative commands. The nodes are re-registered on every sync, while
 * alternatives are re-registered only when their own config value changes, and never override a
 * command that already uses the name.
 */
public class ConfigCommands {
	/**
	 * These names serve both as the subnode names under the crates command and as the target
	 * values that AlternativeCommand and sync compare with equals.
	 */
	private static final String VIRTUAL_KEYS = "virtualKeys";
	private static final String PAY_KEY = "payKey";

	private final PhoenixCrates plugin;
	private final CratesCommand crates;
	/**
	 * Keyed by the trimmed, lower-cased label. It holds only alternatives registered by this
	 * instance, so commands from other plugins are never dropped here.
	 */
	private final Map<String, AlternativeCommand> registered = new HashMap<>();

	public ConfigCommands(PhoenixCrates plugin, CratesCommand crates) {
		this.plugin = plugin;
		this.crates = crates;
	}

	/** Re-registers the paired nodes and synchronizes every configured alternative. */
	public void sync() {
		SettingsConfiguration config = plugin.getConfiguration();
		// Boolean.TRUE.equals treats an unset (null) setting as disabled.
		boolean virtualKeys = Boolean.TRUE.equals(config.getVirtualKeysCommandEnabled());
		boolean payKey = Boolean.TRUE.equals(config.getPayKeyCommandEnabled());

		Map<String, CommandNode> nodes = crates.getRegisteredNodes();
		// Both subnodes are removed under their lower-cased names before the enabled ones are
		// added again, so a node switched off since the last sync does not stay.
		nodes.remove(VIRTUAL_KEYS.toLowerCase(Locale.ROOT));
		nodes.remove(PAY_KEY.toLowerCase(Locale.ROOT));
		if (virtualKeys) {
			crates.registerNode(CratesCommand.virtualKeysNode(VIRTUAL_KEYS));
		}
		if (payKey) {
			crates.registerNode(CratesCommand.payKeyNode(PAY_KEY));
		}

		// Insertion order follows the calls below, so on a label clash want keeps the virtualKeys
		// alternative and warns about payKey.
		Map<String, String> wanted = new LinkedHashMap<>();
		if (virtualKeys) {
			want(wanted, config.getVirtualKeysCommandAlternative(), VIRTUAL_KEYS);
		}
		if (payKey) {
			want(wanted, config.getPayKeyCommandAlternative(), PAY_KEY);
		}

		ServerCommandManager commands = plugin.getCommandManager();
		boolean changed = false;
		// The loop iterates over a copy because drop removes from registered. A label no longer
		// wanted gives wanted.get(label) == null, so equals fails and it is dropped. If "vk" moves
		// from virtualKeys to payKey, the targets differ, so it is dropped here and registered
		// again in the next loop.
		for (String label : new ArrayList<>(registered.keySet())) {
			if (!registered.get(label).getTarget().equals(wanted.get(label))) {
				drop(commands, label);
				changed = true;
			}
		}
		for (Map.Entry<String, String> entry : wanted.entrySet()) {
			String label = entry.getKey();
			// Labels this instance already holds with an unchanged target are kept as they are. A
			// label held by another command is skipped, and taken warns again on every sync while
			// it stays taken.
			if (registered.containsKey(label) || taken(commands, label, entry.getValue())) {
				continue;
			}
			AlternativeCommand command = new AlternativeCommand(label, entry.getValue());
			commands.registerCommand(command, true);
			registered.put(label, command);
			changed = true;
		}
		// Clients are resent the command tree only when an alternative was added or removed.
		if (changed) {
			resendCommands();
		}
	}

	/** Removes every alternative command this manager registered. */
	public void unload() {
		ServerCommandManager commands = plugin.getCommandManager();
		for (String label : new ArrayList<>(registered.keySet())) {
			drop(commands, label);
		}
	}

	/**
	 * A null or blank value adds nothing. " VK " becomes the label "vk". When a label is already
	 * wanted, the first target keeps it.
	 */
	private void want(Map<String, String> wanted, String alternative, String target) {
		if (alternative == null || alternative.trim().isEmpty()) {
			return;
		}
		String label = alternative.trim().toLowerCase(Locale.ROOT);
		if (wanted.containsKey(label)) {
			plugin.getLogger().warn("\"/" + label + "\" is set as the alternative of both " + wanted.get(label)
					+ " and " + target + " in config.yml. Only " + wanted.get(label) + " gets it.");
			return;
		}
		wanted.put(label, target);
	}

	/**
	 * With no known-commands map available this returns false, so registration goes ahead. The
	 * check is an exact key match on the lower-cased label.
	 */
	private boolean taken(ServerCommandManager commands, String label, String target) {
		Map<String, Command> known = commands.getBukkitKnownCommands();
		if (known == null || !known.containsKey(label)) {
			return false;
		}
		plugin.getLogger().warn("\"/" + label + "\" is not registered: another command already uses that name."
				+ " Pick another alternative in config.yml, or use \"/crates " + target + "\".");
		return true;
	}

	/**
	 * The entry is removed from registered first, so a command that never got a bound Command is
	 * still forgotten. Afterwards every known-commands entry holding that same instance, by
	 * identity and under any key, is removed too.
	 */
	private void drop(ServerCommandManager commands, String label) {
		AlternativeCommand command = registered.remove(label);
		if (command == null || command.getRegisteredCommand() == null) {
			return;
		}
		Command registered = command.getRegisteredCommand();
		commands.unregisterCommand(command);
		Map<String, Command> known = commands.getBukkitKnownCommands();
		if (known != null) {
			known.values().removeIf(existing -> existing == registered);
		}
	}

	// Resends the command tree to clients: through the server's syncCommands method where it exists,
	// otherwise player by player.
	private void resendCommands() {
		// getMethod looks up a public syncCommands on the server's runtime class. A missing method
		// and an exception thrown inside the call are both ReflectiveOperationExceptions, so
		// either one falls back to the per-player update.
		try {
			Bukkit.getServer().getClass().getMethod("syncCommands").invoke(Bukkit.getServer());
		} catch (ReflectiveOperationException ex) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				player.updateCommands();
			}
		}
	}

	/**
	 * Lombok generates getTarget, which sync compares with the wanted target.
	 */
	@Getter
	private static final class AlternativeCommand extends ServerCommand {
		private final String target;

		private AlternativeCommand(String label, String target) {
			super(label);
			this.target = target;
			// Any target other than virtualKeys builds the payKey node.
			CommandNode built = (VIRTUAL_KEYS.equals(target) ? CratesCommand.virtualKeysNode("")
					: CratesCommand.payKeyNode("")).build();
			// A copy of the target node under an empty name, with its description, permission,
			// parameters and execution, so the alternative runs it directly.
			this.registerNode(new CommandNode("") {
				{
					this.setDescription(built.getDescription());
					this.setPermission(built.getPermission());
					this.setParameters(built.getParameters());
					this.setExecution(built.getExecution());
				}

				// The syntax shows the label as typed, for example "/vk" followed by the parameter
				// syntaxes joined by spaces, rather than the crates subcommand path.
				@Override
				public Translation getUsageSyntax(InvocationContext context) {
					String arguments = this.getParameters().stream()
							.map(parameter -> parameter.getSyntax(context))
							.collect(Collectors.joining(" "));
					return CommandTranslationKeys.SYNTAX.withArguments("%command%", "/" + context.getLabel(),
							"%arguments%", arguments, "%description%", this.getDescription());
				}
			});
			// The command itself carries the same description as the copied node.
			this.setDescription(built.getDescription());
		}

		@Override
		public boolean execute(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
			// Prepend the empty name of the single node so the arguments reach it.
			return super.execute(manager, sender, label, withNode(args));
		}

		@Override
		public List<String> tabComplete(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
			return super.tabComplete(manager, sender, label, withNode(args));
		}

		/**
		 * For ["Steve", "5"] this returns ["", "Steve", "5"]. An empty array becomes [""], which
		 * still routes to the node.
		 */
		private static String[] withNode(String[] args) {
			String[] all = new String[args.length + 1];
			all[0] = "";
			System.arraycopy(args, 0, all, 1, args.length);
			return all;
		}
	}
}
