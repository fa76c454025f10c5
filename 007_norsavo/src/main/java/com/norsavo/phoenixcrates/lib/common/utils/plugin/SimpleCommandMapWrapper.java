/*
 * Wraps Bukkit's SimpleCommandMap so commands can also be removed. The constructor takes the map's
 * private knownCommands field through reflection and keeps a reference to the live map.
 * Registration is passed straight to Bukkit. Unregistering removes the prefixed entries for the
 * label and each alias, then removes the bare label only if it still points at the same command,
 * and finally detaches the command from the map.
 */
package com.norsavo.phoenixcrates.lib.common.utils.plugin;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;

public class SimpleCommandMapWrapper {

	private final SimpleCommandMap bukkitCommandMap;
	/**
	 * The same map object that the server's command map looks up, so removals here take effect on
	 * the server.
	 */
	private Map<String, Command> knownCommands;

	public SimpleCommandMapWrapper(final SimpleCommandMap bukkitCommandMap) {
		this.bukkitCommandMap = bukkitCommandMap;
		knownCommands = new HashMap<>();
		try {
			Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
			field.setAccessible(true);
			knownCommands = (Map<String, Command>) field.get(bukkitCommandMap);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
			// If the field cannot be reached, the constructor fails instead of leaving an empty
			// map behind.
			throw new RuntimeException("Failed to access knownCommands via reflection", e);
		}
	}

	public boolean register(final String fallbackPrefix, final Command command) {
		return bukkitCommandMap.register(fallbackPrefix, command);
	}

	public boolean unregister(String fallbackPrefix, final Command command) {
		fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
		final String label = command.getLabel().toLowerCase(Locale.ENGLISH).trim();
		// The return value reports only whether the prefixed main label was removed; alias results
		// are ignored.
		boolean removed = unregister(label, command, false, fallbackPrefix);

		for (final String alias : command.getAliases()) {
			// For aliases only the prefixed entry is removed; the bare alias key is left in place.
			unregister(alias, command, true, fallbackPrefix);
		}

		command.unregister(bukkitCommandMap);
		return removed;
	}

	/**
	 * With prefix "phoenixcrates" and label "crate", this removes "phoenixcrates:crate". It
	 * removes "crate" only when that key maps to this exact Command instance, so another plugin's
	 * "crate" stays registered.
	 */
	private synchronized boolean unregister(String label, final Command command, final boolean isAlias,
			final String fallbackPrefix) {
		label = label.toLowerCase(Locale.ENGLISH).trim();
		boolean removed = knownCommands.remove(fallbackPrefix + ":" + label) != null;
		if (!isAlias && knownCommands.get(label) == command) {
			knownCommands.remove(label);
		}
		return removed;
	}
}
