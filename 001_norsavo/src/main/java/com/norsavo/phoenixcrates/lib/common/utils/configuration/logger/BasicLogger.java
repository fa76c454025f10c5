/*
 * Queues leveled messages and prints them to the Bukkit server console. Each public ...AndFlush
 * method appends one entry to the shared list under its lock. It then flushes, which prints every
 * queued entry in insertion order and empties the list. Each printed entry adds to flushedCount
 * even when silent mode suppresses the output. Double-quoted spans in a message are recolored with
 * the level's highlight color.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.logger;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;

public class BasicLogger {
	/**
	 * Pending entries. This list is also the monitor for every queue operation and for reading or
	 * resetting the counter.
	 */
	private final List<YamlLog> logs = new ArrayList<>();

	/**
	 * Counts entries passed to log, whether or not they were shown; only reset sets it back to
	 * zero.
	 */
	private int flushedCount;
	private boolean silent;

	private void push(final LogLevel logLevel, final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(logLevel, message));
		}
	}

	public void pushAndFlush(final LogLevel logLevel, final String message) {
		push(logLevel, message);
		flush();
	}

	private void info(final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(LogLevel.INFO, message));
		}
	}

	public void infoAndFlush(final String message) {
		info(message);
		flush();
	}

	private void warning(final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(LogLevel.WARNING, message));
		}
	}

	public void warningAndFlush(final String message) {
		warning(message);
		flush();
	}

	private void error(final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(LogLevel.ERROR, message));
		}
	}

	public void errorAndFlush(final String message) {
		error(message);
		flush();
	}

	private void pop() {
		synchronized (logs) {
			logs.remove(logs.size() - 1);
		}
	}

	/**
	 * The lock is held across both the loop and the clear, so an entry added by another thread can
	 * never be cleared without being printed; that thread waits and adds it afterwards.
	 */
	private void flush() {
		synchronized (logs) {
			for (final YamlLog log : logs) {
				log(log);
			}
			logs.clear();
		}
	}

	public void log(final YamlLog log) {
		// Counted before the silent check, so silent mode suppresses output but not the count.
		flushedCount++;
		if (!silent) {
			final ConsoleCommandSender consoleSender = Bukkit.getConsoleSender();
			final String message = formatMesssage(log.getLevel(), log.getMessage());
			// The default-color prefix colors the text before the first quote; text after each
			// closing quote gets the default color again from formatMesssage.
			consoleSender.sendMessage(log.getLevel().getDefaultColor() + message);
		}
	}

	/**
	 * Walks the message once and toggles inQuotes on each double quote. An opening quote is
	 * preceded by the highlight color and a closing quote is followed by the default color, so the
	 * quotes themselves are highlighted. For ERROR, say "x" here becomes say , DARK_RED, "x", RED,
	 * here. An unmatched quote leaves the rest of the line highlighted.
	 */
	private String formatMesssage(final LogLevel logLevel, final String originalMessage) {
		final StringBuilder message = new StringBuilder();
		boolean inQuotes = false;

		for (final char c : originalMessage.toCharArray()) {
			if (c == '"') {
				if (inQuotes) {
					message.append(c).append(logLevel.getDefaultColor());
				} else {
					message.append(logLevel.getHighlightColor()).append(c);
				}
				inQuotes = !inQuotes;
			} else {
				message.append(c);
			}
		}

		return message.toString();
	}

	/**
	 * Each level carries the color for ordinary text and the color formatMesssage uses for quoted
	 * spans.
	 */
	public enum LogLevel {
		INFO(ChatColor.AQUA, ChatColor.DARK_AQUA),
		WARNING(ChatColor.YELLOW, ChatColor.GOLD),
		ERROR(ChatColor.RED, ChatColor.DARK_RED);

		private final ChatColor defaultColor;

		public ChatColor getDefaultColor() {
			return defaultColor;
		}

		private final ChatColor highlightColor;

		public ChatColor getHighlightColor() {
			return highlightColor;
		}

		LogLevel(final ChatColor defaultColor, final ChatColor highlightColor) {
			this.defaultColor = defaultColor;
			this.highlightColor = highlightColor;
		}
	}

	private static class YamlLog {
		private LogLevel level;

		public void setLevel(final LogLevel level) {
			this.level = level;
		}

		private String message;

		public void setMessage(final String message) {
			this.message = message;
		}

		public LogLevel getLevel() {
			return level;
		}

		public String getMessage() {
			return message;
		}

		public YamlLog(final LogLevel level, final String message) {
			this.level = level;
			this.message = message;
		}
	}

	public int countQueue() {
		synchronized (logs) {
			return logs.size();
		}
	}

	public int countFlushed() {
		synchronized (logs) {
			return flushedCount;
		}
	}

	public void clear() {
		synchronized (logs) {
			logs.clear();
		}
	}

	/**
	 * Empties the queue and zeroes the counter in one locked step; the nested clear re-enters the
	 * same monitor, which Java permits.
	 */
	public void reset() {
		synchronized (logs) {
			clear();
			flushedCount = 0;
		}
	}

	public boolean isSilent() {
		return silent;
	}

	/**
	 * Silent only stops console output; flush still counts and removes entries.
	 */
	public void setSilent(final boolean silent) {
		this.silent = silent;
	}
}
