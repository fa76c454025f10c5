/*
 * Queues console messages, each tagged with a level and a configuration path, and prints them to
 * the Bukkit console. Each public ...AndFlush call appends an entry under the lock on the shared
 * list, then flushes every pending entry in order and empties the list. log prints a path header
 * only when the path differs, ignoring case, from the last printed path, so consecutive messages
 * about one path share a single header. Each message line carries the level label and has its
 * double-quoted spans highlighted.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.logger;

import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;

public class BasicYamlLogger {
	private final List<YamlLog> logs = new ArrayList<>();

	private int flushedCount;
	private boolean silent;
	/**
	 * Path of the most recently printed entry. It starts null and does not change while silent.
	 */
	private String lastPathFlushed;

	private void push(final LogLevel logLevel, final String path, final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(logLevel, path, message));
		}
	}

	public void pushAndFlush(final LogLevel logLevel, final String path, final String message) {
		push(logLevel, path, message);
		flush();
	}

	private void info(final String path, final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(LogLevel.INFO, path, message));
		}
	}

	public void infoAndFlush(final String path, final String message) {
		info(path, message);
		flush();
	}

	private void warning(final String path, final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(LogLevel.WARNING, path, message));
		}
	}

	public void warningAndFlush(final String path, final String message) {
		warning(path, message);
		flush();
	}

	private void error(final String path, final String message) {
		synchronized (logs) {
			logs.add(new YamlLog(LogLevel.ERROR, path, message));
		}
	}

	public void errorAndFlush(final String path, final String message) {
		error(path, message);
		flush();
	}

	private void pop() {
		synchronized (logs) {
			logs.remove(logs.size() - 1);
		}
	}

	/**
	 * Printing and clearing happen under one lock, so no entry queued concurrently is discarded
	 * unprinted.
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
		// Counted even when silent, so countFlushed reflects entries handled rather than lines
		// shown.
		flushedCount++;
		if (!silent) {
			final ConsoleCommandSender consoleSender = Bukkit.getConsoleSender();
			// No header is printed for an empty path or for a path equal, ignoring case, to the
			// previous one: entries at a.b, A.B, then c give headers only for a.b and c. Initially
			// lastPathFlushed is null and equalsIgnoreCase(null) is false, so the first non-empty
			// path gets a header.
			if (!log.getPath().equalsIgnoreCase(lastPathFlushed) && log.getPath().length() > 0) {
				consoleSender.sendMessage(ChatColor.AQUA + "-> Path: " + ChatColor.DARK_AQUA + "[" + log.getPath() + "]");
			}
			// The lower-cased enum name, e.g. warning for WARNING, is passed to
			// StringUtil.capitalize to build the label.
			final String levelName = StringUtil.capitalize(log.getLevel().name().toLowerCase());
			final String message = formatMesssage(log.getLevel(), log.getMessage());
			consoleSender.sendMessage(log.getLevel().getDefaultColor() + "--> " + levelName + ": " + message);
			// Also set for empty paths. Entries at a, an empty path, then a again therefore print
			// the a header twice.
			lastPathFlushed = log.getPath();
		}
	}

	/**
	 * Highlights each double-quoted span: quotes toggle inQuotes, the highlight color goes before
	 * an opening quote and the level's default color after a closing one. With WARNING, bad "key"
	 * yields bad , GOLD, "key", YELLOW.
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
	 * INFO uses green shades here, where BasicLogger uses aqua; WARNING and ERROR use the same
	 * colors in both.
	 */
	public enum LogLevel {
		INFO(ChatColor.GREEN, ChatColor.DARK_GREEN),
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

		private String path;

		public void setPath(final String path) {
			this.path = path;
		}

		private String message;

		public void setMessage(final String message) {
			this.message = message;
		}

		public LogLevel getLevel() {
			return level;
		}

		public String getPath() {
			return path;
		}

		public String getMessage() {
			return message;
		}

		public YamlLog(final LogLevel level, final String path, final String message) {
			this.level = level;
			this.path = path;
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
	 * Clears pending entries and zeroes the counter under one lock. lastPathFlushed is kept, so a
	 * next entry with the same path still prints no header.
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
	 * Silent only stops console output; entries are still counted and removed by flush, and
	 * lastPathFlushed stays as it was.
	 */
	public void setSilent(final boolean silent) {
		this.silent = silent;
	}
}
