/*
 * Turns a database startup failure into console lines ready to print. rootMessage pulls the
 * deepest message out of an exception chain. database chooses SQLite or server wording from the
 * configured type, then matches that message against known phrases to add one hint.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Console lines that explain startup problems and how to fix them. */
public final class ConsoleProblems {

    private ConsoleProblems() {
    }

    /** The deepest message in an exception chain, the one that says what really went wrong. */
    public static String rootMessage(Throwable error) {
        String message = null;
        // Walks from the outer exception down its cause chain and overwrites message at each
        // non-blank one, so the deepest wins; a wrapper "Pool init failed" caused by "Access
        // denied for user" yields "Access denied for user".
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current.getMessage() != null && !current.getMessage().trim().isEmpty()) {
                message = current.getMessage().trim();
            }
            // A throwable that returns itself as its cause would repeat forever, so the walk stops
            // there.
            if (current.getCause() == current) {
                break;
            }
        }
        // When no message in the chain has text, the outer error's simple class name is shown
        // instead, such as NullPointerException.
        return message == null ? error.getClass().getSimpleName() : message;
    }

    /**
     * Says what is wrong with the database and how to fix it.
     */
    public static List<String> database(DatabaseConfiguration settings, Throwable error) {
        List<String> lines = new ArrayList<>();
        // A null type becomes "?", which is not SQLITE, so it gets the server wording.
        String type = settings.getType() == null ? "?" : settings.getType().toUpperCase(Locale.ROOT);
        String cause = rootMessage(error);
        String lower = cause.toLowerCase(Locale.ROOT);

        if ("SQLITE".equals(type)) {
            lines.add("§c[PhoenixCrates] Could not open the SQLite database file " + settings.getSqliteFile()
                    + ": " + cause);
            lines.add("§e[PhoenixCrates] Check that the disk is not full and that the server may write to plugins/PhoenixCrates.");
        } else {
            lines.add("§c[PhoenixCrates] Could not connect to the " + type + " database \"" + settings.getName()
                    + "\" at " + settings.getAddress() + ":" + settings.getPort() + ": " + cause);
            // Matching uses the lowercased root message, and the first matching branch wins: a
            // message that names both a password and an unknown database gets the credentials
            // hint.
            if (lower.contains("access denied") || lower.contains("password")) {
                lines.add("§e[PhoenixCrates] The username or password was refused. Check database.username and database.password in plugins/PhoenixCrates/config.yml.");
            } else if (lower.contains("unknown database")) {
                lines.add("§e[PhoenixCrates] The database \"" + settings.getName() + "\" does not exist. Create it or fix database.name in plugins/PhoenixCrates/config.yml.");
            } else if (lower.contains("communications link") || lower.contains("connection refused")
                    || lower.contains("timed out") || lower.contains("unknownhost") || lower.contains("no route")) {
                lines.add("§e[PhoenixCrates] The database server did not answer. Check that it is running and that database.address and database.port in plugins/PhoenixCrates/config.yml are right.");
            } else {
                lines.add("§e[PhoenixCrates] Check the database section of plugins/PhoenixCrates/config.yml and that the database server is running.");
            }
        }

        // Added after both branches, so the list always ends with this line.
        lines.add("§e[PhoenixCrates] Player keys are stored there, so PhoenixCrates stays off until the database works. Restart the server after fixing it. Turn on debug in config.yml to see the full error.");
        return lines;
    }
}
