/*
 * Abstract leveled logger that groups messages under configuration-path headers and counts errors.
 * Each finished line is passed to the subclass's flushRaw rather than written anywhere itself. The
 * public ...AndFlush methods queue one entry under the lock on the shared list and then flush the
 * whole queue in order. flush is public here, so a caller can also trigger printing directly. log
 * emits a path header when the path changes, then a line with the level label and the
 * quote-highlighted message, both through flushRaw.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.logger;

import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

public abstract class ConfigYamlLogger {
	private final List<YamlLog> logs = new ArrayList<>();

	private int flushedCount;
	private boolean silent;
	private String lastPathFlushed;
	/**
	 * Counts ERROR entries since construction or the last reset; only reset zeroes it.
	 */
	private int errorCount;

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
		// Counted when the entry is queued rather than when it is printed, so silent mode does not
		// affect it.
		errorCount++;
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
	 * The lock is held over printing and clearing, so an entry queued by another thread during the
	 * loop waits and is never cleared unprinted.
	 */
	public void flush() {
		synchronized (logs) {
			for (final YamlLog log : logs) {
				log(log);
			}
			logs.clear();
		}
	}

	public void log(final YamlLog log) {
		flushedCount++;
		if (!silent) {
			// A null or empty path prints no header. It still becomes lastPathFlushed, and any
			// later non-empty path then differs from it and gets a header.
			if (log.getPath() != null && !log.getPath().equalsIgnoreCase(lastPathFlushed) && !log.getPath().isEmpty()) {
				flushRaw(ChatColor.AQUA + "-> Path: " + ChatColor.DARK_AQUA + "[" + log.getPath() + "]");
			}
			final String levelName = StringUtil.capitalize(log.getLevel().name().toLowerCase());
			final String message = formatMesssage(log.getLevel(), log.getMessage());
			// Every output line, header or message, goes through flushRaw, so the subclass decides
			// where lines end up.
			flushRaw(log.getLevel().getDefaultColor() + "--> " + levelName + ": " + message);
			lastPathFlushed = log.getPath();
		}
	}

	/**
	 * Toggles inQuotes on each double quote, putting the highlight color before an opening quote
	 * and the default color after a closing one. With INFO, key "a.b" missing gives key ,
	 * DARK_GREEN, "a.b", GREEN, missing; an unmatched quote leaves the rest highlighted.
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
	 * Empties the queue and zeroes both counters under one lock; lastPathFlushed and silent are
	 * kept.
	 */
	public void reset() {
		synchronized (logs) {
			clear();
			flushedCount = 0;
			errorCount = 0;
		}
	}

	/**
	 * Receives each fully formatted line, color codes included, one call per header or message. It
	 * is called from log, and so from flush while flush holds the queue lock.
	 */
	public abstract void flushRaw(final String line);

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(final boolean silent) {
		this.silent = silent;
	}

	/**
	 * Includes errors queued while silent, since error counts before any printing decision.
	 */
	public int getErrorCount() {
		return errorCount;
	}
}
